/*
 * Lists the two reasons a notification restore can have, with a cached, read-only EnumEntries view
 * built once from values().
 */
package com.onesignal.notifications.internal.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NotificationRestoreReason {
    SHADE_RESTORE,
    GROUP_REGROUP;

    private static final EnumEntries<NotificationRestoreReason> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NotificationRestoreReason> getEntries() {
        return ENTRIES;
    }
}
