/*
 * Checks that the OneSignal SDK is already initialised when the app starts. It also checks that
 * showing MainActivity with notifications turned off leads to the SDK's PermissionsActivity, and
 * that tapping a notification opens the notification's URL in the WebView. The SDK does its work
 * on its own threads, so every check polls with settle(), gathering each activity the app started
 * into started until the wanted intent turns up. A tap is simulated by launching the SDK's
 * NotificationOpenedActivity with a payload, and the VIEW intent it produces is then handed to the
 * existing activity through newIntent.
 */
package com.welnera.social

import android.app.NotificationManager
import android.content.Intent
import com.onesignal.OneSignal
import com.onesignal.core.activities.PermissionsActivity
import com.onesignal.notifications.activities.NotificationOpenedActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Alone in its class, so in a JVM of its own: the OneSignal SDK starts once a process. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pushStartsWithTheAppAsksOnceTheActivityStartsAndATapOpensItsUrl() {
        // Nothing in the test initialises the SDK, so this must already be true once the
        // application has started.
        assertTrue(OneSignal.isInitialized)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val started = mutableListOf<Intent>()
        // Drains every started-activity intent into started; nextStartedActivity gives null when
        // none are left, which ends the sequence.
        val collect = { generateSequence { shadowOf(app).nextStartedActivity }.toCollection(started) }
        settle { collect(); started.any { it.component?.className == PermissionsActivity::class.java.name } }
        assertTrue(started.any { it.component?.className == PermissionsActivity::class.java.name })

        // Two payload shapes: the URL directly under u, or as url inside the a object. Both must
        // end up loaded in the WebView.
        val launchUrl = JSONObject().put("i", "n-1").put("u", "https://social-site.example/post/9")
        val dataUrl = JSONObject().put("i", "n-2").put("a", JSONObject().put("url", "https://social-site.example/post/10"))
        for ((id, custom) in listOf(1 to launchUrl, 2 to dataUrl)) {
            val payload = JSONObject().put("alert", "New post").put("custom", custom.toString())
            Robolectric.buildActivity(
                NotificationOpenedActivity::class.java,
                Intent(app, NotificationOpenedActivity::class.java)
                    .putExtra("onesignalData", payload.toString()).putExtra("androidNotificationId", id),
            ).setup()
            // Intents from earlier steps are dropped, so the search only sees what this tap
            // started.
            started.clear()
            settle { collect(); started.any { it.component?.className == MainActivity::class.java.name && it.data != null } }
            val open = started.first { it.data != null }
            assertEquals(Intent.ACTION_VIEW, open.action)
            controller.newIntent(open)
            assertEquals(open.dataString, shadowOf(controller.get().webView).lastLoadedUrl)
        }
        // The last tap wins, so the WebView ends on the URL taken from the a object.
        assertEquals("https://social-site.example/post/10", shadowOf(controller.get().webView).lastLoadedUrl)
    }

}
