/*
 * Tests how MainActivity handles what a page asks of the device: choosing files, capturing with
 * the camera, camera and microphone access, and downloads. The chrome client's callbacks are
 * called directly with fake FileChooserParams and PermissionRequest objects. The activity answers
 * by showing an AlertDialog of sources, starting activities for a result, or requesting
 * permissions, and the tests complete each of these through the activity shadow. Every value the
 * file-chooser callback receives is appended to chosen, so a test can check either the picked URIs
 * or the null that a cancel or an empty capture produces.
 */
package com.welnera.social

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UploadsTest {
    /**
     * setup() brings the activity to resumed, so its WebView already has its clients.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = activity.webView
    private val chrome = shadowOf(webView).webChromeClient
    private val screen = shadowOf(activity)
    private val chosen = mutableListOf<List<Uri>?>()
    /**
     * Records every answer in order, keeping null as null and turning a pick into a list.
     */
    private val callback = ValueCallback<Array<Uri>> { chosen += it?.toList() }

    /**
     * Only the accept types vary between tests: the mode is always MODE_OPEN and capture is never
     * requested.
     */
    private fun params(vararg accept: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*accept)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    /**
     * Returns the labels held by the dialog's list adapter, in display order.
     */
    private fun labels(dialog: AlertDialog) =
        (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }

    private fun choose(dialog: AlertDialog, item: Int) {
        // Fires the dialog's item listener for that position, as a tap would.
        dialog.listView.performItemClick(null, item, item.toLong())
    }

    /**
     * Makes ACTION_IMAGE_CAPTURE resolve; without such an app, the chooser offers no camera
     * source.
     */
    private fun installCamera() = installApp(
        activity, "camera", IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) },
    )

    @Test
    fun theChooserOffersTheSourcesThatFitAndReturnsThePick() {
        installCamera()
        // Returning true claims the callback, and under WebView's contract the callback must then
        // receive exactly one answer.
        assertTrue(chrome.onShowFileChooser(webView, callback, params("image/*")))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // For images with a camera present, the list is take photo then gallery. Index 1, the
        // gallery, starts the system photo picker.
        assertEquals(listOf("Take photo", "Gallery"), labels(dialog))
        choose(dialog, 1)
        val pick = screen.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        val picked = Uri.parse("content://media/picker/0/1")
        // A RESULT_OK carrying the picked URI as data reaches the callback as a one-element list.
        screen.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(listOf(picked)), chosen)

        chrome.onShowFileChooser(webView, callback, params("*/*"))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("Take photo", "Record video", "Gallery", "Files"), labels(dialog))
        // Cancelling answers the callback with null once the main looper runs, and WebView needs
        // that answer before it will open another chooser.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, chosen.last())
    }

    @Test
    fun aCaptureReturnsItsFileAndAnEmptyOneLeavesNothing() {
        // With the camera permission already granted, no prompt stands between choosing Take photo
        // and the capture intent.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val shown = ShadowDialog.getLatestDialog()
        // no camera app: the one source, the gallery, opens directly
        chrome.onShowFileChooser(webView, callback, params(".mp4"))
        // The latest dialog is the same object as before the call, which shows that no dialog was
        // opened for .mp4.
        assertSame(shown, ShadowDialog.getLatestDialog())
        assertEquals(MediaStore.ACTION_PICK_IMAGES, screen.nextStartedActivityForResult.intent.action)

        installCamera()
        // Runs two rounds: a capture that wrote bytes, and one that left the file empty.
        for (bytes in listOf("jpeg".toByteArray(), ByteArray(0))) {
            chrome.onShowFileChooser(webView, callback, params("image/png"))
            choose(ShadowDialog.getLatestDialog() as AlertDialog, 0)
            // The capture intent may only be started after work on other threads, which settle
            // waits for.
            settle { screen.peekNextStartedActivityForResult() != null }
            val capture = screen.nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
            @Suppress("DEPRECATION")
            val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The output URI comes from the app's FileProvider. The test writes the camera's
            // output to cacheDir/camera/<last path segment>, the file that URI stands for.
            assertEquals("com.welnera.social.fileprovider", output.authority)
            val file = File(activity.cacheDir, "camera/" + output.lastPathSegment)
            file.writeBytes(bytes)
            // The camera returns no data intent, so the answer is built from the output URI the
            // activity created and the content of that file.
            screen.receiveResult(capture, Activity.RESULT_OK, null)
            if (bytes.isNotEmpty()) {
                assertEquals(listOf(output), chosen.last())
            } else {
                assertNull(chosen.last())
                assertFalse(file.exists())
            }
        }
    }

    @Test
    fun pageMediaRequestsAskWhatIsMissingAndARefusalPointsToTheSettings() {
        // The camera is already granted, so of the video and audio resources only RECORD_AUDIO is
        // asked for.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answers = mutableListOf<Any>()
        val request = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(SngineConfig.SITE_URL)
            override fun getResources() =
                arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { answers.add(resources.toList()) }
            override fun deny() { answers.add("denied") }
        }
        chrome.onPermissionRequest(request)
        val asked = screen.lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions)
        // Refusing audio still grants the page the video resource it can have, and shows a
        // snackbar.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)), answers)

        val message = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.permission_denied), message.text.toString())
        // The snackbar's action opens this app's details page in the system settings.
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).performClick()
        val settings = shadowOf(activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.welnera.social", settings.dataString)

        // granted now: nothing is asked again
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With both permissions granted, no new request is made (the last request is still the
        // same object), and the page gets every resource it asked for.
        chrome.onPermissionRequest(request)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(asked, screen.lastRequestedPermission)
        assertEquals(request.resources.toList(), answers.last())
    }

    @Test
    fun downloadsGoToTheDownloadManagerWithTheSiteCookies() {
        val url = "https://social-site.example/files/42"
        // The cookie must go with the download, because DownloadManager makes its own request
        // outside the WebView.
        CookieManager.getInstance().setCookie(url, "session=abc")
        val listener = shadowOf(webView).downloadListener
        // The title is taken from the filename in the Content-Disposition argument, and the user
        // agent is also sent as a header.
        listener.onDownloadStart(url, "SngineAndroid", "attachment; filename=\"report.pdf\"", "application/pdf", 10)
        shadowOf(Looper.getMainLooper()).idle()
        val manager = activity.getSystemService(DownloadManager::class.java)
        // The newest request sits at index requestCount - 1.
        val request = shadowOf(shadowOf(manager).getRequest(shadowOf(manager).requestCount - 1L))
        assertEquals(Uri.parse(url), request.uri)
        assertEquals("report.pdf", request.title)
        val headers = request.requestHeaders.associate { it.first to it.second }
        assertTrue(headers.getValue("Cookie").contains("session=abc"))
        assertEquals("SngineAndroid", headers["User-Agent"])
        assertEquals(activity.getString(R.string.download_started, "report.pdf"), ShadowToast.getTextOfLatestToast())

        // DownloadManager only takes http and https URLs, so a blob: URL ends in the failure toast
        // instead.
        listener.onDownloadStart("blob:https://social-site.example/1", "SngineAndroid", null, null, 0)
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast())
    }
}
