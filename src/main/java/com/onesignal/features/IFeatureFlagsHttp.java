package com.onesignal.features;

import unnamed.gg;

public interface IFeatureFlagsHttp {
    /**
     * Callers pass their continuation last, and the result type is Object.
     */
    Object get(String str, gg continuation);
}
