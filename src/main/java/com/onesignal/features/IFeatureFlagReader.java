/*
 * Declares one query that reports whether a given FeatureFlag is enabled.
 */
package com.onesignal.features;

public interface IFeatureFlagReader {
    boolean isEnabled(FeatureFlag featureFlag);
}
