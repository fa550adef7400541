package com.onesignal.features;

/**
 * A feature flag that an IFeatureFlagReader answers for; its callers use it as a type only.
 */
public interface FeatureFlag {
}
