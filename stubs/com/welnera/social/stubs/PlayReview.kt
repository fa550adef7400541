/*
 * Stand-in for the Play Store's in-app review service, which a Robolectric host does not have:
 * this Robolectric shadow of ReviewManagerFactory hands on to the review library's own
 * FakeReviewManager, which runs the review flow without showing anything.
 */
package com.welnera.social.stubs

import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(ReviewManagerFactory::class)
object ShadowReviewManagerFactory {
    @JvmStatic @Implementation
    fun create(context: Context): ReviewManager = FakeReviewManager(context)
}
