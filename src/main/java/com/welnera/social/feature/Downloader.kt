/*
 * Handles WebView download requests by passing them to the system DownloadManager, which saves
 * into the public Downloads folder. Non-network URLs are rejected with a failure toast. Otherwise
 * a coroutine on the activity's lifecycle scope enqueues the request, first asking for storage
 * write permission on API 28 and below. enqueue forwards the page's cookies and user agent so the
 * server sees the same session, and reports success or failure with a toast.
 */
package com.welnera.social.feature

import android.Manifest
import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.welnera.social.R
import kotlinx.coroutines.launch

class Downloader(
    private val activity: ComponentActivity,
    private val permissions: Permissions,
) : DownloadListener {
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long,
    ) {
        // isNetworkUrl accepts only http and https URLs, so data:, blob: or file: URLs stop here.
        if (!URLUtil.isNetworkUrl(url)) {
            toast(activity.getString(R.string.download_failed))
            return
        }

        // A coroutine is needed because the permission request suspends, and it is cancelled along
        // with the activity's lifecycle.
        activity.lifecycleScope.launch {
            // From API 29 (above P), DownloadManager can write to public Downloads without the
            // storage permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                enqueue(url, userAgent, contentDisposition, mimeType)
                return@launch
            }

            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val granted = permissions.request(arrayOf(permission))
            // A denial ends quietly, with no toast.
            if (!granted.contains(permission)) return@launch

            enqueue(url, userAgent, contentDisposition, mimeType)
        }
    }

    private fun enqueue(
        url: String,
        userAgent: String,
        contentDisposition: String?,
        mimeType: String?,
    ) {
        // The name comes from the Content-Disposition header, then the URL path, with the MIME
        // type used to pick an extension.
        val filename = URLUtil.guessFileName(url, contentDisposition, mimeType)

        // Any exception while building or enqueuing the request becomes the failure toast instead
        // of a crash.
        try {
            val request = DownloadManager.Request(Uri.parse(url))
            request.setMimeType(mimeType)
            // Passing WebView's cookies lets downloads that need a logged-in session succeed; with
            // no cookies, no header is added.
            CookieManager.getInstance().getCookie(url)?.let { cookies ->
                request.addRequestHeader("Cookie", cookies)
            }
            request.addRequestHeader("User-Agent", userAgent)
            request.setTitle(filename)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                filename,
            )

            val downloadManager: DownloadManager = activity.getSystemService(DownloadManager::class.java)
            downloadManager.enqueue(request)

            toast(activity.getString(R.string.download_started, filename))
        } catch (_: Exception) {
            toast(activity.getString(R.string.download_failed))
        }
    }

    private fun toast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
