/*
 * Checks that the R ids in source agree with the built resource table. It also checks that a plain
 * or deep-link launch loads the right URL in a WebView set up with the expected user agent,
 * JavaScript and cookie.
 */
package com.welnera.social

import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun handWrittenIdsMatchTheBuiltResources() {
        // Keeps the int lines as type, name and value; Integer.decode reads the 0x hex form, and
        // int[] lines drop out because their first token differs.
        val symbols = File("target/android/R.txt").readLines()
            .map { it.split(" ") }.filter { it[0] == "int" }
            .associate { "${it[1]}/${it[2]}" to Integer.decode(it[3]) }
        val res = RuntimeEnvironment.getApplication().resources
        for (type in R::class.java.declaredClasses) for (field in type.declaredFields) {
            val name = "${type.simpleName}/${field.name}"
            val id = field.getInt(null)
            assertEquals(name, symbols[name], id)
            // Style resources are named with dots where the field has underscores, so a field
            // Theme_App would be style Theme.App.
            val resourceName = if (type.simpleName == "style") name.replace('_', '.') else name
            assertEquals("com.welnera.social:$resourceName", res.getResourceName(id))
        }
    }

    @Test
    fun launchLoadsTheSiteInAConfiguredWebView() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.webView
        assertEquals(SngineConfig.SITE_URL, shadowOf(webView).lastLoadedUrl)
        assertEquals("SngineAndroid", webView.settings.userAgentString)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(CookieManager.getInstance().getCookie(SngineConfig.SITE_URL).contains("DEVICE=android"))
    }

    @Test
    fun deepLinkLaunchLoadsItsHttpsPage() {
        // The deep-link scheme is swapped for https, with host and path kept.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sngine://social-site.example/some/path"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("https://social-site.example/some/path", shadowOf(activity.webView).lastLoadedUrl)
    }
}
