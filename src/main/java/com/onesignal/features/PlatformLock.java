package com.onesignal.features;

import unnamed.ms;

public final class PlatformLock {
    /**
     * Runs block while holding this instance's monitor. Reentrant, so a nested call on the same
     * lock cannot deadlock.
     */
    public final <T> T withLock(ms block) {
        block.getClass();
        Object result;
        synchronized (this) {
            result = block.invoke();
        }
        return (T) result;
    }
}
