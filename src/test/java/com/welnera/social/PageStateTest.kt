/*
 * Drives MainActivity under Robolectric by calling its WebView's client and chrome client
 * callbacks directly, the way the WebView would, and then checks what the screen shows. The tests
 * cover the progress bar, pull-to-refresh, the offline and error page, the splash screen, recovery
 * from a renderer crash, and lifecycle handling. JUnit makes a new instance for each test, so
 * every field below builds and sets up a fresh activity. webView, client and chrome are captured
 * at that point and keep pointing at the first WebView even after it is replaced. Connectivity is
 * faked through the ConnectivityManager shadow, and idle() runs the main-looper work that
 * callbacks post.
 */
package com.welnera.social

import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnera.social.web.SngineWebViewClient
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class PageStateTest {
    /**
     * setup() runs create, start, postCreate, resume and visible, so each test begins with the
     * activity on screen and its first load already requested.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView: WebView = activity.webView
    /**
     * These are the clients the activity installed, read back from the shadow so the tests can
     * fire their callbacks by hand.
     */
    private val client = shadowOf(webView).webViewClient
    private val chrome = shadowOf(webView).webChromeClient
    private val progress = activity.findViewById<View>(R.id.progress)
    private val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
    private val offline = activity.findViewById<View>(R.id.offline)
    private val connectivity = activity.getSystemService(ConnectivityManager::class.java)

    private fun request(mainFrame: Boolean) = webRequest(SngineConfig.SITE_URL, mainFrame)

    /**
     * A DNS failure; the same error leads to the offline text or the site-error text depending
     * only on what ConnectivityManager reports at that moment.
     */
    private val failure = object : WebResourceError() {
        override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    /**
     * Describes a network with internet that has been validated. It serves both as a callback
     * payload and as ConnectivityManager's answer, so the activity sees the network as usable.
     */
    private fun validated() = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Runs everything queued on the main looper, including work that network callbacks hand back
     * to the UI thread.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun progressBarFollowsTheLoad() {
        // The bar shows on onPageStarted, takes the reported percentage, and hides once progress
        // reaches 100.
        client.onPageStarted(webView, SngineConfig.SITE_URL, null)
        assertTrue(progress.isShown)
        chrome.onProgressChanged(webView, 40)
        assertEquals(40, (progress as com.google.android.material.progressindicator.LinearProgressIndicator).progress)
        chrome.onProgressChanged(webView, 100)
        assertFalse(progress.isShown)
        // A late report of 70 after completion, followed by onPageFinished, must leave the bar
        // hidden.
        chrome.onProgressChanged(webView, 70)
        client.onPageFinished(webView, SngineConfig.SITE_URL)
        assertFalse(progress.isShown)
    }

    @Test
    fun pullToRefreshReloadsAndIsOffOnListedPaths() {
        // Drags from y=50 down to y=1500 in 100 px steps, well past SwipeRefreshLayout's trigger
        // distance, so ACTION_UP starts a refresh.
        val down = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100f, 50f, 0))
        for (y in 100..1500 step 100) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 1600, MotionEvent.ACTION_UP, 100f, 1500f, 0))
        // Robolectric draws nothing, so the end of the spinner's animation is signalled by hand
        val spinner = (0 until swipe.childCount).map(swipe::getChildAt).single { it !== webView.parent }
        // The spinner is the layout's only child other than the WebView's container. Calling
        // onAnimationEnd on it by reflection ends the start animation, which makes the layout call
        // its refresh listener; here that listener reloads the WebView.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertTrue(swipe.isRefreshing)
        // Finishing the load is what turns the refresh spinner off.
        client.onPageFinished(webView, SngineConfig.SITE_URL)
        assertFalse(swipe.isRefreshing)

        // Each history update passes the new URL to the activity. A listed path such as /reels
        // disables pull-to-refresh, and the site root enables it again.
        client.doUpdateVisitedHistory(webView, "https://social-site.example/reels", false)
        assertFalse(swipe.isEnabled)
        client.doUpdateVisitedHistory(webView, "https://social-site.example/", false)
        assertTrue(swipe.isEnabled)
    }

    @Test
    fun offlineAndErrorPageWithRetryAndReconnect() {
        // an error for a sub-frame leaves the page as it is
        client.onReceivedError(webView, request(mainFrame = false), failure)
        assertFalse(offline.isShown)

        // Saved before the network info is cleared, so the same network can be reported back later
        // and the online state restored.
        val network = connectivity.activeNetwork!!
        @Suppress("DEPRECATION") val networkInfo = connectivity.activeNetworkInfo
        // With no active network info, a main-frame failure counts as being offline, and the
        // offline title shows.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        client.onReceivedError(webView, request(mainFrame = true), failure)
        assertTrue(offline.isShown)
        assertEquals(activity.getString(R.string.offline_title), activity.findViewById<TextView>(R.id.offline_title).text)
        activity.findViewById<View>(R.id.offline_retry).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // the network comes back while the offline page shows: the page reloads
        for (callback in shadowOf(connectivity).networkCallbacks) {
            // Every registered callback first sees the network lost and then sees it back with
            // validated internet. idle() runs what the callbacks posted, and that work reloads the
            // page a second time.
            callback.onLost(network)
            callback.onCapabilitiesChanged(network, validated())
        }
        idle()
        assertEquals(2, shadowOf(webView).reloadInvocations)

        // A page that starts and then becomes visible hides the overlay again.
        client.onPageStarted(webView, SngineConfig.SITE_URL, null)
        client.onPageCommitVisible(webView, SngineConfig.SITE_URL)
        assertFalse(offline.isShown)

        // online, the site itself failed: the error texts
        shadowOf(connectivity).setActiveNetworkInfo(networkInfo)
        // With network info and validated capabilities restored, the same failure is blamed on the
        // site, so the overlay shows the error title and message instead of the offline ones.
        shadowOf(connectivity).setNetworkCapabilities(network, validated())
        client.onReceivedError(webView, request(mainFrame = true), failure)
        assertEquals(activity.getString(R.string.error_title), activity.findViewById<TextView>(R.id.offline_title).text)
        assertEquals(activity.getString(R.string.error_message), activity.findViewById<TextView>(R.id.offline_message).text)
    }

    @Test
    fun splashStaysUntilThePageShowsOrTheMaximumPasses() {
        // dispatchOnPreDraw is true while a listener (the splash screen's) holds the frame back
        val content = activity.findViewById<View>(android.R.id.content)
        assertTrue(content.viewTreeObserver.dispatchOnPreDraw())
        // The first visible commit releases the held frame.
        client.onPageCommitVisible(webView, SngineConfig.SITE_URL)
        assertFalse(content.viewTreeObserver.dispatchOnPreDraw())

        // A second activity never gets a page, so it is released only once SPLASH_MAX_DURATION_MS
        // of main-looper time has passed.
        val other = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val otherContent = other.findViewById<View>(android.R.id.content)
        assertTrue(otherContent.viewTreeObserver.dispatchOnPreDraw())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SngineConfig.SPLASH_MAX_DURATION_MS))
        assertFalse(otherContent.viewTreeObserver.dispatchOnPreDraw())
    }

    @Test
    fun aGoneRendererIsReplacedByANewWebViewOnTheSamePage() {
        // This loadUrl sets the URL that the replacement WebView must reopen.
        webView.loadUrl("https://social-site.example/groups")
        // A crashed renderer makes the activity destroy this WebView, detach it, and build a new
        // one with the same client type and user agent in the same place, loading the same URL.
        client.onRenderProcessGone(webView, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        // Read from the activity again, because the webView field still holds the destroyed
        // instance.
        val replacement = activity.webView
        assertNotSame(webView, replacement)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertNull(webView.parent)
        assertEquals("https://social-site.example/groups", shadowOf(replacement).lastLoadedUrl)
        assertTrue(shadowOf(replacement).webViewClient is SngineWebViewClient)
        assertEquals("SngineAndroid", replacement.settings.userAgentString)
        // The WebView sits inside a container, and that container is the swipe layout's child.
        assertSame(swipe, replacement.parent.parent)

        // the lifecycle observer follows the replacement
        controller.pause().stop()
        assertTrue(shadowOf(replacement).wasOnPauseCalled())
        controller.destroy()
        assertTrue(shadowOf(replacement).wasDestroyCalled())
        assertNull(replacement.parent)
    }

    @Test
    fun theWebViewPausesInTheBackgroundAndIsDestroyedWithTheActivity() {
        // The activity asks for portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        // Setup's resume must not count as a pause. After pause and stop the WebView is paused,
        // start resumes it, and destroy destroys it and removes it from its parent.
        assertFalse(shadowOf(webView).wasOnPauseCalled())
        controller.pause().stop()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        controller.start()
        assertTrue(shadowOf(webView).wasOnResumeCalled())
        controller.resume().pause().stop().destroy()
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertNull(webView.parent)
    }
}
