package com.welnera.social.feature

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.snackbar.SnackbarContentLayout
import com.welnera.social.R
import java.util.Objects
import unnamed.ae
import unnamed.ba0
import unnamed.jf0
import unnamed.kf0
import unnamed.l2
import unnamed.mf0
import unnamed.ms
import unnamed.nh
import unnamed.nr0
import unnamed.o0
import unnamed.q3
import unnamed.r2
import unnamed.te
import unnamed.vm0
import unnamed.zd

class Permissions(
    private val activity: te,
    private val snackbarAnchor: ms,
) {
    private var pending: zd? = null

    /**
     * Only the completion of the pending request matters; grant state is re-read with isGranted
     * afterwards, so the result map is unused.
     */
    private val launcher: r2 = activity.registerForActivityResult(l2(4)) { map ->
        onPermissionResult(map)
    }

    private fun onPermissionResult(map: Map<*, *>) {
        pending?.let { (it as ae).G(vm0.a) }
        // Clearing pending lets the next request launch; while it is set, request does not start a
        // second dialog.
        pending = null
    }

    private fun showSettingsHint() {
        val anchor = snackbarAnchor.invoke() as View
        val message = anchor.resources.getText(R.string.permission_denied)
        // Walk up to the content FrameLayout, falling back to the outermost FrameLayout found
        var view: View? = anchor
        var contentView: ViewGroup? = null
        // Stops at android.R.id.content; otherwise keeps the last FrameLayout seen, which is the
        // outermost one. A null result takes the else branch.
        do {
            if (view is FrameLayout) {
                if (view.id == android.R.id.content) {
                    contentView = view
                    break
                }
                contentView = view
            }
            view = view?.parent as? View
        } while (view != null)
        if (contentView != null) {
            val context = contentView.context
            val inflater = LayoutInflater.from(context)
            val mainTextColor: Int
            val actionTextColor: Int
            context.obtainStyledAttributes(kf0.A).run {
                // -1 means the attribute is unset, and the first layout is chosen only when both
                // are set.
                mainTextColor = getResourceId(
                    0,
                    -1
                )

                actionTextColor = getResourceId(
                    1,
                    -1
                )

                // The TypedArray must be recycled once both values are read.
                recycle()
            }
            val content = inflater.inflate(
                if (mainTextColor != -1 && actionTextColor != -1) {
                    2131427420
                } else {
                    2131427363
                }, contentView, false
            ) as SnackbarContentLayout

            val snackbar = kf0(
                context, contentView, content,
                content,
            )
            val snackBarMesssageView: TextView = (snackbar.i.getChildAt(0) as SnackbarContentLayout).messageView
            snackBarMesssageView.text = message
            val action = View.OnClickListener {
                openAppSettings(it)
            }
            val buttonText = context.getText(R.string.open_settings)

            val button: Button =
                (snackbar.i.getChildAt(0) as SnackbarContentLayout).actionView
            // With empty text the action button is hidden and z is false, which also keeps flag 4
            // out of the duration below.
            if (TextUtils.isEmpty(buttonText)) {
                button.visibility = View.GONE
                button.setOnClickListener(null)
                snackbar.z = false
            } else {
                snackbar.z = true
                button.visibility = View.VISIBLE
                button.text = buttonText
                button.setOnClickListener(jf0(snackbar, action))
            }
            val manager = nr0.b()
            var totalDurationWhenAccessibilityEnabled: Int
            val contentFlags = 3
            // From API 29 the duration comes from flags 3, plus 4 when there is an action. Below
            // that it is -2 only with an action and touch exploration on, else 0.
            totalDurationWhenAccessibilityEnabled = if (Build.VERSION.SDK_INT >= 29) {
                o0.c(
                    snackbar.y,
                    contentFlags
                            or (if (snackbar.z) 4 else 0)
                )
            } else if (snackbar.z && snackbar.y.isTouchExplorationEnabled) {
                -2
            } else {
                0
            }

            val callback = snackbar.r
            // If this callback is already current, only its duration changes and its timeout is
            // rescheduled. Otherwise it becomes the next record, reusing an existing record for
            // the same callback.
            synchronized(manager.b) {
                if (!manager.d(callback)) {
                    if ((manager.e as mf0?) != null &&
                        (manager.e as mf0).a.get() == callback
                    ) {
                        (manager.e as mf0).b = totalDurationWhenAccessibilityEnabled
                    } else {
                        manager.e = mf0(
                            totalDurationWhenAccessibilityEnabled,
                            callback
                        )
                    }
                    if ((manager.d as mf0?) == null ||
                        !manager.a(
                            manager.d as mf0,
                            4
                        )
                    ) {
                        manager.d = null
                        manager.f()
                    }
                } else {
                    (manager.d as mf0).b = totalDurationWhenAccessibilityEnabled
                    // Update the timeout...
                    (manager.c as Handler).removeCallbacksAndMessages(
                        manager.d
                    )
                    manager.e(manager.d as mf0)
                }
            }
        } else {
            q3.m("No suitable parent found from the given view. Please provide a valid view.")
        }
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
        nh.F(activity, permission) == PackageManager.PERMISSION_GRANTED

    suspend fun request(permissions: Array<String>): List<String> {
        // Only missing permissions are put in the dialog.
        val toRequest = permissions.filter { !isGranted(it) }
        // A call made while another request is pending does not wait and returns only the
        // permissions granted so far.
        if (toRequest.isNotEmpty() && pending == null) {
            val deferred = ba0.a()
            pending = deferred
            launcher.a(toRequest.toTypedArray())
            deferred.T()
            val anyGranted = toRequest.any(::isGranted)
            val anyRecoverable = toRequest.any {
                activity.shouldShowRequestPermissionRationale(it)
            }
            // Shown only when nothing was granted and the system gives no rationale for any of
            // them, so asking again here is not expected to help.
            if (!anyGranted && !anyRecoverable) {
                showSettingsHint()
            }
        }
        // Keeps the input order and includes permissions that were granted before the call.
        return permissions.asList().filter(::isGranted)
    }
}
