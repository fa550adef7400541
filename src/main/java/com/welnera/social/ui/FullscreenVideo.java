/*
 * Shows a WebView's fullscreen custom view, such as a playing video, in a container over the page,
 * lets the user rotate freely and hides the system bars; hide restores all three. show and hide
 * are paired through the stored view, callback and previous orientation, and a non-null view is
 * what marks the fullscreen state.
 */
package com.welnera.social.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class FullscreenVideo {

    private final Activity activity;
    private final FrameLayout container;
    private View view;
    private WebChromeClient.CustomViewCallback callback;
    private int previousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public FullscreenVideo(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public final boolean isShowing() {
        return this.view != null;
    }

    public final void show(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while a view is already shown is refused by telling its callback the
        // view was hidden. The current view stays in place.
        if (isShowing()) {
            callback.onCustomViewHidden();
            return;
        }
        this.view = view;
        this.callback = callback;
        this.container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.container.setVisibility(View.VISIBLE);
        // Saved before the orientation changes, so hide can restore whatever the activity had
        // requested.
        this.previousOrientation = this.activity.getRequestedOrientation();
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        WindowInsetsControllerCompat controller = insetsController();
        // Bars hidden this way reappear briefly on a swipe from the screen edge and then hide
        // again.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.systemBars());
    }

    public final void hide() {
        View view = this.view;
        if (view == null) {
            return;
        }
        this.container.removeView(view);
        this.container.setVisibility(View.GONE);
        this.activity.setRequestedOrientation(this.previousOrientation);
        insetsController().show(WindowInsetsCompat.Type.systemBars());
        // Tells the WebView the custom view is gone. The fields are cleared afterwards so that a
        // later show is accepted.
        if (this.callback != null) {
            this.callback.onCustomViewHidden();
        }
        this.view = null;
        this.callback = null;
    }

    /**
     * A new controller is built on every call from the current window and decor view, rather than
     * kept in a field.
     */
    private final WindowInsetsControllerCompat insetsController() {
        return new WindowInsetsControllerCompat(this.activity.getWindow(), this.activity.getWindow().getDecorView());
    }
}
