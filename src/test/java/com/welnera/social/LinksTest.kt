/*
 * Exercises the route every tapped URL takes through the activity's WebViewClient. tap returns
 * what shouldOverrideUrlLoading returns: false lets the WebView load the URL itself, and true
 * means the app dealt with it by loading something else, starting an activity, showing a toast or
 * doing nothing. Started intents are read back from the shadow application, one for each
 * nextStartedActivity call.
 */
package com.welnera.social

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val webView: WebView = activity.webView
    private val client: WebViewClient = shadowOf(webView).webViewClient
    private val app = shadowOf(activity.application)

    private fun tap(url: String, mainFrame: Boolean = true): Boolean =
        client.shouldOverrideUrlLoading(webView, webRequest(url, mainFrame))

    /** Only intents that an installed activity filters for resolve, as on a phone. */
    private fun installApp(scheme: String, host: String? = null) =
        installApp(activity, scheme, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme(scheme)
            // With a host, only that authority matches, so an https filter does not catch every
            // web link.
            host?.let { addDataAuthority(it, null) }
        })

    @Test
    fun siteLinksStayInTheWebViewAndAppSchemesAreCarriedOut() {
        // A www subdomain of the site still counts as the site.
        assertFalse(tap("https://www.social-site.example/profile"))
        assertTrue(tap("sngine://social-site.example/x"))
        assertEquals("https://social-site.example/x", shadowOf(webView).lastLoadedUrl)
        // refresh: with nothing after it reloads the current page, while refresh:URL loads the
        // site's start URL instead.
        assertTrue(tap("refresh:"))
        assertEquals(1, shadowOf(webView).reloadInvocations)
        webView.loadUrl("https://social-site.example/elsewhere")
        assertTrue(tap("refresh:URL"))
        assertEquals(SngineConfig.SITE_URL, shadowOf(webView).lastLoadedUrl)
        // a sub-frame may only go to web schemes; it is not routed
        assertTrue(tap("tel:123", mainFrame = false))
        assertFalse(tap("https://ads.other.example/", mainFrame = false))
        // Neither sub-frame case started an activity.
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun externalLinksOpenTheBrowser() {
        // A foreign host is handed to the browser and kept out of the WebView.
        assertTrue(tap("https://other.example/page"))
        val intent = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://other.example/page", intent.dataString)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun intentLinksStartTheirAppOrFallBack() {
        // From here on, an intent with no matching installed activity fails to start, so the
        // fallbacks can be reached.
        app.checkActivities(true)
        installApp("zxing")
        assertTrue(tap("intent://scan/#Intent;scheme=zxing;end"))
        assertEquals("zxing://scan/", app.nextStartedActivity.dataString)

        // No app handles scheme none, so the decoded browser_fallback_url loads in the WebView.
        assertTrue(tap("intent://x/#Intent;scheme=none;S.browser_fallback_url=https%3A%2F%2Fsocial-site.example%2Ffallback;end"))
        assertEquals("https://social-site.example/fallback", shadowOf(webView).lastLoadedUrl)

        installApp("market")
        // Without the app, the package leads to the store's details page through a market: link.
        assertTrue(tap("intent://x/#Intent;scheme=none;package=com.example.scanner;end"))
        assertEquals("market://details?id=com.example.scanner", app.nextStartedActivity.dataString)

        // With no app, no fallback and no package, a toast says that no app handles the link.
        assertTrue(tap("intent://x/#Intent;scheme=none;end"))
        assertEquals(activity.getString(R.string.no_app_for_link), ShadowToast.getTextOfLatestToast())

        // a URI that does not parse: nothing happens
        val toasts = ShadowToast.shownToastCount()
        // The i. prefix marks an int extra and many is not a number, so parsing fails before
        // anything starts.
        assertTrue(tap("intent://x/#Intent;i.count=many;end"))
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun shareRateAndExit() {
        assertTrue(tap("share:https://social-site.example/post/1"))
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the page title, a line break, then the share_visit text built around
        // the URL.
        assertEquals(
            webView.title + "\n" + activity.getString(R.string.share_visit, "https://social-site.example/post/1"),
            send.getStringExtra(Intent.EXTRA_TEXT),
        )

        app.checkActivities(true)
        installApp("https", "play.google.com")
        // rate: opens this app's store page on the web host installed above.
        assertTrue(tap("rate:"))
        assertEquals(
            "https://play.google.com/store/apps/details?id=com.welnera.social",
            app.nextStartedActivity.dataString,
        )

        assertTrue(tap("exit:"))
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun aNewViewIntentLoadsItsUrl() {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://social-site.example/notifications/7")))
        assertEquals("https://social-site.example/notifications/7", shadowOf(webView).lastLoadedUrl)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("sngine://social-site.example/messages")))
        assertEquals("https://social-site.example/messages", shadowOf(webView).lastLoadedUrl)
        // A mailto: link is neither the deep-link scheme nor http(s), so it is ignored and the
        // last page stays.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:someone@social-site.example")))
        assertEquals("https://social-site.example/messages", shadowOf(webView).lastLoadedUrl)
    }
}
