/*
 * Holds the app's build-time settings as static constants, plus one list of paths read through a
 * getter on the single INSTANCE; the private constructor keeps that instance the only one.
 */
package com.welnera.social;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SngineConfig {
    public static final SngineConfig INSTANCE;

    public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    public static final String SITE_URL = "https://social-site.example/";

    public static final String DEEP_LINK_SCHEME = "sngine";
    public static final String USER_AGENT = "SngineAndroid";

    /**
     * A one-element read-only list; unlike the primitive and String constants it is not inlined
     * into callers and is read through getPULL_TO_REFRESH_DISABLED_ON.
     */
    private static final List<String> PULL_TO_REFRESH_DISABLED_ON = CollectionsKt.listOf("/reels");

    public static final boolean ENABLE_PULL_TO_REFRESH = true;

    public static final boolean ENABLE_TEXT_SELECTION = true;

    public static final boolean ENABLE_ZOOM = false;

    public static final boolean LOCK_PORTRAIT = true;

    public static final boolean PAUSE_IN_BACKGROUND = true;

    public static final boolean APPEND_TO_DEFAULT_USER_AGENT = false;

    public static final boolean ENABLE_RATING_PROMPT = true;

    /**
     * Java inlines static final primitive constants like these into any class that reads them, so
     * changing a value needs those classes recompiled too.
     */
    public static final int RATING_MIN_DAYS = 3;

    public static final int RATING_MIN_LAUNCHES = 10;

    public static final int RATING_REMIND_DAYS = 2;

    public static final boolean ENABLE_LOCATION = true;

    public static final boolean OPEN_EXTERNAL_LINKS_IN_BROWSER = true;

    public static final boolean ENABLE_FILE_UPLOAD = true;

    public static final boolean ENABLE_CAMERA_UPLOAD = true;

    public static final boolean CAMERA_ONLY = false;

    public static final boolean ASK_NOTIFICATION_PERMISSION = true;

    public static final boolean SHOW_PROGRESS_BAR = true;

    /**
     * 4000L milliseconds is four seconds.
     */
    public static final long SPLASH_MAX_DURATION_MS = 4000L;

    public static final boolean ASK_LOCATION_ON_LAUNCH = false;

    public static final boolean SYSTEM_BARS_FOLLOW_PAGE = true;

    static {
        INSTANCE = new SngineConfig();
    }

    private SngineConfig() {
        super();
    }

    public final List<String> getPULL_TO_REFRESH_DISABLED_ON() {
        return PULL_TO_REFRESH_DISABLED_ON;
    }
}
