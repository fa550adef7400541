package com.onesignal.features;

public final class FeatureFlagKt {
    /**
     * Lowercases each char with Character.toLowerCase without trimming, so "Beta_UI" becomes
     * "beta_ui". A null id throws NullPointerException from getClass().
     */
    public static final String canonicalizeFeatureFlagId(String str) {
        str.getClass();
        int length = str.length();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }
}
