package com.welnera.social

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until work that went to other threads has come back, or 5 s have passed. */
fun settle(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}
