/*
 * Application subclass that builds one PushNotifications helper on first access and calls its init
 * when the application object is created.
 */
package com.welnera.social;

import android.app.Application;

import com.welnera.social.push.PushNotifications;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Application that lazily creates the push notification helper and initializes it on start.
 */
public final class SngineApp extends Application {
    private static PushNotifications pushDelegateLambda(SngineApp sngineApp) {
        return new PushNotifications(sngineApp);
    }

    /**
     * Each call makes a new helper, separate from the one getPush holds.
     */
    public static PushNotifications createPushNotifications(SngineApp sngineApp) {
        return pushDelegateLambda(sngineApp);
    }

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls to getPush still
     * produce a single helper.
     */
    private final Lazy<PushNotifications> pushDelegate = LazyKt.lazy(() -> pushDelegateLambda(this));

    public final PushNotifications getPush() {
        return this.pushDelegate.getValue();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.getPush().init();
    }
}
