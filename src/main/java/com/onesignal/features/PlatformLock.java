/*
 * Runs a block while holding this object's monitor, so blocks given to one instance never overlap,
 * and returns its result.
 */
package com.onesignal.features;

import kotlin.jvm.functions.Function0;

public final class PlatformLock {
    public final <T> T withLock(Function0<? extends T> block) {
        block.getClass();
        T result;
        synchronized (this) {
            result = block.invoke();
        }
        return result;
    }
}
