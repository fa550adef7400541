package com.onesignal.features;

import unnamed.an;
import unnamed.es0;

/**
 * Shared entries list built once from values(), in declaration order.
 */
public enum FeatureActivationMode {
    IMMEDIATE,
    APP_STARTUP;

    private static final an $ENTRIES = es0.f(values());

    public static an getEntries() {
        return $ENTRIES;
    }
}
