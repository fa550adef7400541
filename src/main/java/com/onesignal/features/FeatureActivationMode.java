/*
 * Enumerates two activation modes, IMMEDIATE and APP_STARTUP, and exposes them through one static
 * Kotlin EnumEntries list built once.
 */
package com.onesignal.features;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FeatureActivationMode {
    IMMEDIATE,
    APP_STARTUP;

    private static final EnumEntries<FeatureActivationMode> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FeatureActivationMode> getEntries() {
        return ENTRIES;
    }
}
