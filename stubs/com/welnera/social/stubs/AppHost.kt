/*
 * The host's part: starts the app under Robolectric the way the launcher does (SngineApp, then
 * MainActivity through an ActivityController, with an optional URL or deep link as the launching
 * intent's data) and prints what the screen holds. Run it as the README says:
 *   mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.url=sngine://host/path]
 */
package com.welnera.social.stubs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import com.welnera.social.MainActivity
import com.welnera.social.SngineConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun start() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("app.url")?.takeIf { it.isNotBlank() }?.let {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.webView
        println("loaded URL : ${shadowOf(webView).lastLoadedUrl}")
        println("user agent : ${webView.settings.userAgentString}")
        println("cookies    : ${CookieManager.getInstance().getCookie(SngineConfig.SITE_URL)}")
        println("views shown:")
        activity.findViewById<View>(android.R.id.content)?.let { printShown(it, "  ") }
    }

    private fun printShown(view: View, indent: String) {
        if (!view.isShown) return
        val id = if (view.id == View.NO_ID) "" else " #" + view.resources.getResourceEntryName(view.id)
        println("$indent${view.javaClass.simpleName}$id")
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i), "$indent  ")
    }
}
