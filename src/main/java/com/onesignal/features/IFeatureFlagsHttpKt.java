/*
 * Classifies an HTTP status as a client error when it lies in the half-open range 400 to 500, so
 * 400 and 499 match and 500 does not.
 */
package com.onesignal.features;

public final class IFeatureFlagsHttpKt {
    public static final int HTTP_CLIENT_ERROR_STATUS_MAX_EXCLUSIVE = 500;
    public static final int HTTP_CLIENT_ERROR_STATUS_MIN = 400;

    public static final boolean isHttpClientErrorStatus(int status) {
        return HTTP_CLIENT_ERROR_STATUS_MIN <= status && status < HTTP_CLIENT_ERROR_STATUS_MAX_EXCLUSIVE;
    }
}
