package com.onesignal.features;

import unnamed.an;
import unnamed.es0;

/**
 * Entries are shared and kept in declaration order, built once from values().
 */
public enum RemoteFeatureFlagsUnavailableReason {
    INVALID_APP_ID,
    INVALID_SDK_VERSION,
    NON_SUCCESS_HTTP,
    EMPTY_BODY,
    INVALID_JSON;

    private static final an $ENTRIES = es0.f(values());

    public static an getEntries() {
        return $ENTRIES;
    }
}
