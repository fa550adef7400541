/*
 * Drives a WebView from a lifecycle owner. Start resumes the view and its timers, stop pauses both
 * and flushes cookies on the IO dispatcher, and destroy detaches and destroys the view. The view
 * is fetched through the lambda on every callback.
 */
package com.welnera.social.web

import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebViewLifecycle(private val webView: () -> WebView) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) = Unit

    override fun onStart(owner: LifecycleOwner) {
        webView().onResume()
        webView().resumeTimers()
    }

    override fun onResume(owner: LifecycleOwner) = Unit
    override fun onPause(owner: LifecycleOwner) = Unit

    override fun onStop(owner: LifecycleOwner) {
        webView().onPause()
        webView().pauseTimers()
        owner.lifecycleScope.launch(Dispatchers.IO) { CookieManager.getInstance().flush() }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val view = webView()
        (view.parent as? ViewGroup)?.removeView(view)
        // Destroy expects the view to be out of the view hierarchy already, hence the removal
        // above.
        view.destroy()
    }
}
