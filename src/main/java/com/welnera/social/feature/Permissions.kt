/*
 * Requests Android runtime permissions from a suspend function by bridging the activity-result
 * callback to the waiting coroutine through one CompletableDeferred. request drops permissions
 * already held, launches the launcher registered at construction, and suspends until
 * onPermissionResult completes the deferred. It then re-checks grants itself instead of reading
 * the result map. If nothing was granted and no rationale applies, a Snackbar offers a button that
 * opens this app's system settings page.
 */
package com.welnera.social.feature

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.welnera.social.R
import java.util.Objects
import kotlinx.coroutines.CompletableDeferred

class Permissions(
    private val activity: ComponentActivity,
    private val snackbarAnchor: () -> View,
) {
    /**
     * Set only while a request is in flight; a second concurrent request sees it non-null,
     * launches nothing and just returns what is already granted.
     */
    private var pending: CompletableDeferred<Unit>? = null

    private val launcher: ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
        onPermissionResult(map)
    }

    private fun onPermissionResult(map: Map<*, *>) {
        // Only resumes the suspended request; the map is ignored because request re-queries each
        // permission afterwards.
        pending?.complete(Unit)
        pending = null
    }

    private fun showSettingsHint() {
        Snackbar.make(snackbarAnchor(), R.string.permission_denied, Snackbar.LENGTH_LONG)
            .setAction(R.string.open_settings) { openAppSettings(it) }
            .show()
    }

    private fun openAppSettings(view: View) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Objects.requireNonNull(
                Uri.parse("package:" + activity.packageName)
            )
        )
        activity.startActivity(intent)
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    suspend fun request(permissions: Array<String>): List<String> {
        val toRequest = permissions.filter { !isGranted(it) }
        if (toRequest.isNotEmpty() && pending == null) {
            val deferred = CompletableDeferred<Unit>()
            pending = deferred
            launcher.launch(toRequest.toTypedArray())
            deferred.await()
            // No grant and no rationale for any asked permission is treated as not fixable by
            // asking again, so the user is sent to settings.
            val anyGranted = toRequest.any(::isGranted)
            val anyRecoverable = toRequest.any {
                activity.shouldShowRequestPermissionRationale(it)
            }
            if (!anyGranted && !anyRecoverable) {
                showSettingsHint()
            }
        }
        // Keeps the caller's order and includes permissions granted before this call; empty input
        // returns an empty list without launching.
        return permissions.asList().filter(::isGranted)
    }
}
