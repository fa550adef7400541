/*
 * Enumerates five named reasons: invalid app id, invalid SDK version, non-success HTTP, empty body
 * and invalid JSON, exposed through one static EnumEntries list.
 */
package com.onesignal.features;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RemoteFeatureFlagsUnavailableReason {
    INVALID_APP_ID,
    INVALID_SDK_VERSION,
    NON_SUCCESS_HTTP,
    EMPTY_BODY,
    INVALID_JSON;

    private static final EnumEntries<RemoteFeatureFlagsUnavailableReason> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RemoteFeatureFlagsUnavailableReason> getEntries() {
        return ENTRIES;
    }
}
