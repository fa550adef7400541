package com.onesignal.notifications.internal.common;

import unnamed.an;
import unnamed.es0;

public enum NotificationRestoreReason {
    SHADE_RESTORE,
    GROUP_REGROUP;

    /**
     * Built once from values(); getEntries returns this same instance on every call.
     */
    private static final an ENTRIES = es0.f(values());

    public static an getEntries() {
        return ENTRIES;
    }
}
