/*
 * Abstracts an HTTP GET by URL that takes a Kotlin Continuation and returns Object.
 */
package com.onesignal.features;

import kotlin.coroutines.Continuation;

public interface IFeatureFlagsHttp {
    Object get(String url, Continuation continuation);
}
