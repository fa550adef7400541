/*
 * Tints the status and navigation bar fill views to match the page pixels near them. A burst of
 * update calls produces one run after the debounce. That run copies a four-row strip near the top
 * and bottom of page with PixelCopy, reduces each strip to one color, paints the matching fill
 * with it and picks light or dark bar icons from its luminance.
 */
package com.welnera.social.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class SystemBarTint(
    private val activity: Activity,
    private val statusBarFill: View,
    private val navigationBarFill: View,
    private val page: View,
    private val scope: CoroutineScope,
) {
    /**
     * Pending debounced run. Each update cancels it, so only the newest call in a burst gets to
     * sample.
     */
    private var job: Job? = null

    private val insetsController: WindowInsetsControllerCompat
        get() = WindowInsetsControllerCompat(activity.window, activity.window.decorView)

    fun update() {
        job?.cancel()
        job = scope.launch {
            delay(DEBOUNCE_MS)

            val bounds = pageBoundsInWindow() ?: return@launch
            // With density 2.75 the offset is 11 px, so a page at window y 0 samples rows 11 to
            // 14.
            val topOffset = (TOP_OFFSET_DP * activity.resources.displayMetrics.density).toInt()
            val topTop = bounds.top + topOffset
            val topBounds = Rect(bounds.left, topTop, bounds.right, topTop + ROWS)

            sample(topBounds)?.let { argb ->
                statusBarFill.setBackgroundColor(argb)
                insetsController.isAppearanceLightStatusBars = !isDark(argb)
            }
            val bottomBounds = Rect(bounds.left, bounds.bottom - ROWS, bounds.right, bounds.bottom)
            sample(bottomBounds)?.let { argb ->
                navigationBarFill.setBackgroundColor(argb)
                insetsController.isAppearanceLightNavigationBars = !isDark(argb)
            }
        }
    }

    private fun pageBoundsInWindow(): Rect? {
        // Before layout the page has no size, so there is nothing to sample and update does
        // nothing.
        if (page.width == 0 || page.height == 0) return null
        val loc = IntArray(2)
        page.getLocationInWindow(loc)
        return Rect(loc[0], loc[1], loc[0] + page.width, loc[1] + page.height)
    }

    // A color counts as dark when its relative luminance (CIE Y, 0..1) is below one half.
    private fun isDark(color: Int): Boolean {
        val r = linear(Color.red(color) / 255.0)
        val g = linear(Color.green(color) / 255.0)
        val b = linear(Color.blue(color) / 255.0)
        // Mid gray 128 gives each channel about 0.216 in linear light, so luminance is about 0.216
        // and the color counts as dark.
        val luminance = 0.0722 * b + (0.7152 * g + 0.2126 * r)
        return luminance < 0.5
    }

    // sRGB channel to linear light.
    private fun linear(channel: Double): Double =
        if (channel < 0.04045) channel / 12.92 else Math.pow((channel + 0.055) / 1.055, 2.4)

    /**
     * Suspends until the PixelCopy callback, posted to the main looper, delivers the strip's
     * color, or null when the copy fails.
     */
    private suspend fun sample(rect: Rect): Int? = suspendCancellableCoroutine { continuation ->
        val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
        try {
            PixelCopy.request(
                activity.window,
                rect,
                bitmap,
                { result ->
                    val color = if (result == PixelCopy.SUCCESS) {
                        // Filtered scaling down to 1x1 blends the whole strip into a single color.
                        Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0)
                    } else null
                    bitmap.recycle()
                    // Skips resuming once a newer update has cancelled this run.
                    if (continuation.isActive) continuation.resume(color)
                },
                Handler(Looper.getMainLooper()),
            )
        } catch (e: IllegalArgumentException) {
            // A rejected request still frees the bitmap and yields null, which leaves that bar
            // unchanged.
            bitmap.recycle()
            continuation.resume(null)
        }
    }

    companion object {
        private const val DEBOUNCE_MS = 300L
        private const val ROWS = 4
        private const val TOP_OFFSET_DP = 4
    }
}
