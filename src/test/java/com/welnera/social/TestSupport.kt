/*
 * Provides test helpers for polling the main looper while other threads finish, faking WebView
 * requests, and faking installed apps so that intents resolve.
 */
package com.welnera.social

import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until work that went to other threads has come back, or 5 s have passed. */
fun settle(done: () -> Boolean) {
    // 500 rounds with a 10 ms sleep make up the 5 s bound. If done() never holds, the function
    // simply returns and leaves the caller's next assertion to judge.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
}

/** A navigation or a load as the WebView reports it to its client. */
fun webRequest(url: String, mainFrame: Boolean) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    // A gesture is claimed only for main-frame requests, as a user's tap would produce.
    override fun hasGesture() = mainFrame
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** An app on the device whose activity filters for [filter], so that such intents resolve. */
fun installApp(context: Context, name: String, filter: IntentFilter) {
    // The package and class names are built from name. addActivityIfNotPresent keeps a second call
    // with the same name from adding the activity twice.
    val component = ComponentName("app.$name", "app.$name.Main")
    shadowOf(context.packageManager).addActivityIfNotPresent(component)
    shadowOf(context.packageManager).addIntentFilterForActivity(component, filter)
}
