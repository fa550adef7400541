package com.welnera.social.feature

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.activity.ComponentActivity
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated

import com.welnera.social.R
import com.welnera.social.SngineConfig

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Answers the WebView's file-chooser requests by offering the gallery, the document picker, the
 * camera or the video recorder, and delivering the chosen URIs back to the page.
 */
class FileChooser(
    private val activity: ComponentActivity,
    private val permissions: Permissions,
) {
    private var callback: ValueCallback<Array<Uri>>? = null

    /** The temp file the camera is currently writing into; `null` once the capture completes. */
    private var captureFile: File? = null

    /**
     * Result launchers must be registered before the Activity is started, so this object has to be
     * built early in the Activity's life.
     */
    private val pickOne = activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        deliver(uri?.let { listOf(it) } ?: emptyList())
    }
    private val pickMany = activity.registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        deliver(uris)
    }
    private val openOne = activity.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        deliver(uri?.let { listOf(it) } ?: emptyList())
    }
    private val openMany = activity.registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        deliver(uris)
    }
    private val takePicture = activity.registerForActivityResult(ActivityResultContracts.TakePicture(), ::onCaptured)
    private val captureVideo = activity.registerForActivityResult(ActivityResultContracts.CaptureVideo(), ::onCaptured)

    init {
        // Once the Activity is created, remove capture files older than 24 hours off the main thread.
        activity.lifecycleScope.launch {
            // Suspends until the lifecycle reaches at least CREATED.
            activity.lifecycle.withCreated {}
            withContext(Dispatchers.IO) { deleteOldCaptures() }
        }
    }

    /** Directory in the app cache that holds camera capture temp files. */
    private val captureDir: File
        get() = File(activity.cacheDir, "camera")

    fun show(
        callback: ValueCallback<Array<Uri>>,
        params: WebChromeClient.FileChooserParams,
    ): Boolean {
        // Answer any pending request first so only one callback is ever outstanding.
        deliver(emptyList())
        this.callback = callback

        val accept = normalise(params.acceptTypes)
        val kind = MediaKind.of(accept)
        val multiple = params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
        // Offer only the sources that fit this request and this device.
        val sources = UploadOptions.INSTANCE.sources(
            kind,
            SngineConfig.ENABLE_CAMERA_UPLOAD,
            hasCameraApp(),
            SngineConfig.CAMERA_ONLY,
            params.isCaptureEnabled,
        )
        // A single usable source opens directly without a dialog.
        if (sources.size == 1) {
            launch(sources.single(), kind, accept, multiple)
            return true
        }
        // Labels keep the order of sources, so the dialog's index maps back to the same source.
        val labels = sources.map { activity.getString(getLabel(it)) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.upload_title)
            .setItems(labels) { _, which ->
                launch(sources[which], kind, accept, multiple)
            }
            .setOnCancelListener {
                // Dismissing the dialog resolves the request with no files so the page stops waiting.
                deliver(emptyList())
            }
            .create()
            .show()
        // Returning true tells WebView that this class owns the callback and will invoke it.
        return true
    }

    private fun getLabel(source: UploadSource): Int = when (source) {
        UploadSource.Gallery -> R.string.upload_gallery
        UploadSource.Files -> R.string.upload_files
        UploadSource.TakePhoto -> R.string.upload_take_photo
        UploadSource.RecordVideo -> R.string.upload_record_video
    }

    private fun hasCameraApp(): Boolean = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .resolveActivity(activity.packageManager) != null

    private fun launch(source: UploadSource, kind: MediaKind, accept: List<String>, multiple: Boolean) {
        try {
            when (source) {
                UploadSource.Gallery -> {
                    val request = PickVisualMediaRequest(mediaType(kind))
                    if (multiple) pickMany.launch(request) else pickOne.launch(request)
                }
                UploadSource.Files -> {
                    // With no usable accept types the document picker offers any type.
                    val types = accept.ifEmpty { listOf("*/*") }.toTypedArray()
                    if (multiple) openMany.launch(types) else openOne.launch(types)
                }
                UploadSource.TakePhoto -> capture(".jpg") { uri -> takePicture.launch(uri) }
                UploadSource.RecordVideo -> capture(".mp4") { uri -> captureVideo.launch(uri) }
            }
        } catch (_: ActivityNotFoundException) {
            deliver(emptyList())
        }
    }

    /**
     * Opens the camera app into a fresh FileProvider-backed temp file, after the CAMERA permission is
     * granted. The result lands in [onCaptured], which delivers the file's URI.
     */
    private fun capture(extension: String, open: (Uri) -> Unit) = activity.lifecycleScope.launch {
        val granted = permissions.request(arrayOf(Manifest.permission.CAMERA))
        // A denied permission resolves the request with no files instead of leaving the page
        // waiting.
        if (Manifest.permission.CAMERA !in granted) {
            deliver(emptyList())
            return@launch
        }
        val file = withContext(Dispatchers.IO) {
            val dir = captureDir.apply { mkdirs() }
            File.createTempFile("capture_", extension, dir)
        }
        // Recorded before the camera opens because onCaptured reads it when the result comes back.
        captureFile = file
        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file,
        )
        try {
            open(uri)
        } catch (_: ActivityNotFoundException) {
            // Routed through onCaptured so the unused temp file is deleted and the page still gets
            // an answer.
            onCaptured(false)
        }
    }

    /**
     * Delivers the captured file's URI, or deletes the temp file and delivers nothing when
     * [UploadOptions.isCaptureUsable] rejects the capture.
     */
    private fun onCaptured(success: Boolean) {
        val file = captureFile
        // With no file recorded there is nothing to return, but the pending request is still
        // resolved.
        if (file == null) {
            deliver(emptyList())
            return
        }
        // Cleared before the check so a repeated result cannot deliver or delete the same file
        // twice.
        captureFile = null
        if (UploadOptions.INSTANCE.isCaptureUsable(success, file.length())) {
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
            deliver(listOf(uri))
        } else {
            file.delete()
            deliver(emptyList())
        }
    }

    private fun deliver(uris: List<Uri>) {
        // Clearing the callback before invoking it means each request is answered at most once;
        // later calls with nothing pending do nothing.
        val cb = callback ?: return
        callback = null
        // An empty result reaches the page as null rather than an empty array, which WebView reads
        // as no files chosen.
        cb.onReceiveValue(uris.takeIf { it.isNotEmpty() }?.toTypedArray())
    }

    /** Deletes capture temp files older than 24 hours. */
    private fun deleteOldCaptures() {
        // Files last modified more than 24 × 60 × 60 × 1000 = 86,400,000 ms before now are
        // removed.
        val cutoff = System.currentTimeMillis() - OLD_CAPTURE_MAX_AGE_MS
        // listFiles returns null when the directory does not exist yet, and then nothing is
        // deleted.
        captureDir.listFiles()?.forEach { file ->
            if (file.lastModified() < cutoff) {
                file.delete()
            }
        }
    }

    private companion object {
        const val OLD_CAPTURE_MAX_AGE_MS = 24L * 60 * 60 * 1000 // 24 hours

        fun mediaType(kind: MediaKind): ActivityResultContracts.PickVisualMedia.VisualMediaType = when (kind) {
            MediaKind.Images -> ActivityResultContracts.PickVisualMedia.ImageOnly
            MediaKind.Videos -> ActivityResultContracts.PickVisualMedia.VideoOnly
            else -> ActivityResultContracts.PickVisualMedia.ImageAndVideo
        }

        /**
         * Flattens the page's `accept` values (mime types, wildcards or `.ext` hints, possibly
         * comma-joined) into distinct lowercase mime types; extensions without a known mime type
         * are dropped.
         */
        fun normalise(acceptTypes: Array<String>?): List<String> {
            val tokens = (acceptTypes.orEmpty())
                .flatMap { it.split(',') }
                .map { it.trim().lowercase() }
                .filter { it.isNotEmpty() }
            return tokens.mapNotNull { token ->
                if (token.startsWith(".")) {
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(token.drop(1))
                } else {
                    token
                }
            }.distinct()
        }
    }
}
