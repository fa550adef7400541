/*
 * Canonicalizes a feature flag id by lowercasing each character with no trimming, so "New_UI"
 * becomes "new_ui"; a null id throws.
 */
package com.onesignal.features;

public final class FeatureFlagKt {
    public static final String canonicalizeFeatureFlagId(String id) {
        id.getClass();
        int length = id.length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
