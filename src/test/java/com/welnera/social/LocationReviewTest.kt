/*
 * Runs the location and review-prompt flows against a launched MainActivity, with shadowed
 * permissions, location service and settings-resolution results. askFromPage plays the page's
 * geolocation prompt, and answerDialog answers whatever dialog the activity raises meanwhile.
 * answerPermissions grants or denies fine and coarse location together. The last two tests check
 * when the rate prompt is recorded and how ReviewPolicy counts days, launches and the gap since
 * the last prompt.
 */
package com.welnera.social

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.CookieManager
import com.welnera.social.feature.ReviewPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationReviewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val location = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * Both location permissions, in the order the activity is expected to ask for them.
     */
    private val fine = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** The page asks for the location; returns what it is answered, once that is known. */
    private fun askFromPage(activity: MainActivity, answerDialog: () -> Unit = {}): Boolean? {
        var allowed: Boolean? = null
        shadowOf(activity.webView).webChromeClient.onGeolocationPermissionsShowPrompt(SngineConfig.SITE_URL) { origin, allow, retain ->
            assertEquals(SngineConfig.SITE_URL, origin)
            // The answer is never kept by the WebView, so every page request reaches the activity.
            assertFalse(retain)
            allowed = allow
        }
        answerDialog()
        settle { allowed != null }
        return allowed
    }

    private fun answerPermissions(activity: MainActivity, result: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(fine, asked.requestedPermissions)
        // A grant must also reach the shadow application, or later permission checks still fail.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*fine)
        activity.onRequestPermissionsResult(asked.requestCode, fine, intArrayOf(result, result))
    }

    @Test
    fun thePageGetsTheLocationOnceItIsAllowedAndNothingWhenRefused() {
        // Cookies are cleared first, so the lat= check below sees only what this test writes.
        CookieManager.getInstance().removeAllCookies(null)
        location.setLocationEnabled(true)
        val refused = launch().get()
        assertNull(shadowOf(refused).lastRequestedPermission) // nothing is asked at launch
        assertEquals(false, askFromPage(refused) { answerPermissions(refused, PackageManager.PERMISSION_DENIED) })
        // A finished page refreshes the location cookies, which must stay without lat= after a
        // refusal.
        shadowOf(refused.webView).webViewClient.onPageFinished(refused.webView, SngineConfig.SITE_URL)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CookieManager.getInstance().getCookie(SngineConfig.SITE_URL).contains("lat="))

        val allowed = launch().get()
        assertEquals(true, askFromPage(allowed) { answerPermissions(allowed, PackageManager.PERMISSION_GRANTED) })
        // A fix at 52.5, 13.25 should reach the cookies as lat=52.5 and long=13.25.
        location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.25 })
        shadowOf(allowed.webView).webViewClient.onPageFinished(allowed.webView, SngineConfig.SITE_URL)
        val cookies = { CookieManager.getInstance().getCookie(SngineConfig.SITE_URL) }
        settle { cookies().contains("long=") }
        assertTrue(cookies(), cookies().contains("lat=52.5") && cookies().contains("long=13.25"))
    }

    @Test
    fun turningLocationOnIsOfferedOnceThroughTheSettingsResolution() {
        shadowOf(app).grantPermissions(*fine)
        // Permission is granted but location is off, so the page's request raises the settings
        // resolution instead.
        location.setLocationEnabled(false)
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            val activity = launch().get()
            val answer = askFromPage(activity) {
                settle { shadowOf(activity).lastIntentSenderRequest != null }
                val resolution = shadowOf(activity).lastIntentSenderRequest
                activity.activityResultRegistry.dispatchResult(resolution.requestCode, result, null)
            }
            assertEquals(result == Activity.RESULT_OK, answer)
            // Once refused, the resolution is not offered again: the next ask answers false at
            // once and no new request appears.
            if (result == Activity.RESULT_CANCELED) {
                val offered = shadowOf(activity).lastIntentSenderRequest
                assertEquals(false, askFromPage(activity))
                assertSame(offered, shadowOf(activity).lastIntentSenderRequest)
            }
        }
    }

    @Test
    fun theRatePromptWaitsForThePolicy() {
        val prefs = app.getSharedPreferences("review_prompt", Context.MODE_PRIVATE)
        // Installed four days ago with eight launches, so the next launch makes nine, one short of
        // the ten needed here.
        prefs.edit().putLong("installed_at", System.currentTimeMillis() - 4 * DAY).putInt("launches", 8).commit()
        launch()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(prefs.contains("last_asked_at")) // nine launches
        launch()
        // The tenth launch meets the policy, so a prompt time gets recorded.
        settle { prefs.contains("last_asked_at") }
        assertEquals(10, prefs.getInt("launches", 0))
        assertTrue(prefs.contains("last_asked_at"))
    }

    @Test
    fun reviewPolicyCountsWholeDaysLaunchesAndTheRemindGap() {
        // Judging by the cases below, the arguments act as three whole days since install, ten
        // launches, and two days since the last prompt.
        val policy = ReviewPolicy(3, 10, 2)
        val now = 100 * DAY
        assertTrue(policy.shouldAsk(now - 3 * DAY, 10, 0L, now)) // never prompted: no remind gap
        assertFalse(policy.shouldAsk(now - 3 * DAY + 1, 10, 0L, now)) // 2.99 days are 2
        assertFalse(policy.shouldAsk(now - 3 * DAY, 9, 0L, now))
        assertFalse(policy.shouldAsk(now - 9 * DAY, 10, now - 2 * DAY + 1, now)) // 47.99 hours are 1 day
        // Exactly two days since the last prompt is enough.
        assertTrue(policy.shouldAsk(now - 9 * DAY, 10, now - 2 * DAY, now))
    }

    private companion object {
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000.
         */
        const val DAY = 86_400_000L
    }
}
