/*
 * Decides when to show the Play in-app review flow, keeping install time, launch count and
 * last-ask time in a private SharedPreferences file. recordLaunch stamps the install time once and
 * counts launches; maybeAsk passes those values and the current time to ReviewPolicy and, if
 * eligible, saves the ask time before requesting and launching the review flow.
 */
package com.welnera.social.feature

import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.welnera.social.SngineConfig
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.tasks.await

class ReviewPrompt(context: Context) {
    private val prefs = context.getSharedPreferences("review_prompt", Context.MODE_PRIVATE)
    private val policy = ReviewPolicy(SngineConfig.RATING_MIN_DAYS, SngineConfig.RATING_MIN_LAUNCHES, SngineConfig.RATING_REMIND_DAYS)

    suspend fun maybeAsk(activity: Activity) {
        val now = System.currentTimeMillis()
        // Without a stored install time it defaults to now, so elapsed days read as zero; a
        // missing last-ask time reads as 0.
        val eligible = policy.shouldAsk(
            prefs.getLong(KEY_INSTALLED_AT, now),
            prefs.getInt(KEY_LAUNCHES, 0),
            prefs.getLong(KEY_LAST_ASKED_AT, 0L),
            now,
        )
        if (!eligible) return
        // Saved before the flow starts so a failed attempt still counts as an ask for the policy's
        // reminder spacing.
        prefs.edit { putLong(KEY_LAST_ASKED_AT, now) }
        try {
            val manager = ReviewManagerFactory.create(activity)
            val reviewInfo = manager.requestReviewFlow().await()
            manager.launchReviewFlow(activity, reviewInfo).await()
        } catch (e: CancellationException) {
            // Don't swallow coroutine cancellation.
            throw e
        } catch (_: Exception) {
            // Failures are ignored; the ask time is already recorded.
        }
    }

    fun recordLaunch() {
        prefs.edit {
            // Only the first recorded launch sets the install time; later calls just increment the
            // count.
            if (!prefs.contains(KEY_INSTALLED_AT)) putLong(KEY_INSTALLED_AT, System.currentTimeMillis())
            putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1)
        }
    }

    private companion object {
        const val KEY_INSTALLED_AT = "installed_at"
        const val KEY_LAUNCHES = "launches"
        const val KEY_LAST_ASKED_AT = "last_asked_at"
    }
}
