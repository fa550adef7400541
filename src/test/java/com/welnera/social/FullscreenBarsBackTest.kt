/*
 * Drives a launched MainActivity through the WebView's shadowed chrome and view clients. It checks
 * fullscreen video, the order of back handling, the inset-sized bar fills and the page-coloured
 * tint. Each test gets a fresh activity, and hidden counts how often a custom view is handed back
 * through its callback.
 */
package com.welnera.social

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class FullscreenBarsBackTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.webView
    private val chrome = shadowOf(webView).webChromeClient
    private val container = activity.findViewById<FrameLayout>(R.id.fullscreen_container)
    private var hidden = 0
    private val callback = WebChromeClient.CustomViewCallback { hidden++ }

    @Test
    fun fullscreenVideoShowsInItsContainerAndUnlocksRotation() {
        chrome.onHideCustomView() // nothing showing: nothing happens
        assertEquals(0, hidden)
        val video = View(activity)
        chrome.onShowCustomView(video, callback)
        assertTrue(container.isShown)
        assertSame(video, container.getChildAt(0))
        // Fullscreen lifts the orientation lock to FULL_USER; hiding restores portrait, as checked
        // below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, activity.requestedOrientation)
        chrome.onShowCustomView(View(activity), callback) // a second one is turned down at once
        // The refused view's callback is what raised hidden to 1, and the showing video stays the
        // only child.
        assertEquals(1, hidden)
        assertEquals(1, container.childCount)

        chrome.onHideCustomView()
        // Hiding fires the first video's callback, which is the second call counted.
        assertEquals(2, hidden)
        assertFalse(container.isShown)
        assertEquals(0, container.childCount)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun backLeavesFullscreenThenGoesBackInTheHistoryThenLeaves() {
        chrome.onShowCustomView(View(activity), callback)
        shadowOf(webView).setCanGoBack(true)
        // The first back only leaves fullscreen, even though there is history to go back to.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(container.isShown)
        assertEquals(0, shadowOf(webView).goBackInvocations)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        // With no history the callback steps aside and the default back runs, which either
        // finishes the activity or moves its task back, so either result is accepted.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing || shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun theBarFillsTakeTheInsetHeights() {
        val root = activity.findViewById<View>(R.id.root)!!
        // A top inset of 24 and a bottom inset of 48 should size both the fills and the content
        // margins.
        ViewCompat.dispatchApplyWindowInsets(
            root,
            WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build(),
        )
        assertEquals(24, activity.findViewById<View>(R.id.status_bar_fill).layoutParams.height)
        assertEquals(48, activity.findViewById<View>(R.id.navigation_bar_fill).layoutParams.height)
        val content = activity.findViewById<View>(R.id.content).layoutParams as FrameLayout.LayoutParams
        assertEquals(24, content.topMargin)
        assertEquals(48, content.bottomMargin)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theFillsTakeThePageColourWithReadableIcons() {
        val dark = Color.rgb(20, 30, 90)
        val client = shadowOf(webView).webViewClient
        client.onPageCommitVisible(webView, SngineConfig.SITE_URL) // the splash leaves
        // Runs the posted work, so the first visible page is fully handled before the frame gets
        // its colour.
        shadowOf(Looper.getMainLooper()).idle()
        // Robolectric's WebView has no size and draws nothing: the frame it fills shows the page colour
        (webView.parent as View).background = ColorDrawable(dark)
        // A history change asks for a new tint; the sampled colour lands only after a wait longer
        // than 200 ms and no more than 400 ms, as the two waits show.
        client.doUpdateVisitedHistory(webView, SngineConfig.SITE_URL, false)
        val statusFill = activity.findViewById<View>(R.id.status_bar_fill)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(Color.WHITE, (statusFill.background as ColorDrawable).color) // still debouncing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(dark, (statusFill.background as ColorDrawable).color)
        assertEquals(dark, (activity.findViewById<View>(R.id.navigation_bar_fill).background as ColorDrawable).color)
        val bars = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        // A dark fill gets light icons, so neither bar reports a light appearance.
        assertFalse(bars.isAppearanceLightStatusBars)
        assertFalse(bars.isAppearanceLightNavigationBars)
    }
}
