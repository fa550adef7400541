/*
 * Forwards WebView chrome events to a Listener so the hosting screen handles them: load progress,
 * fullscreen video, file choosing, camera or microphone requests and location prompts. The class
 * holds no state besides the listener and a shared blank video poster.
 */
package com.welnera.social.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class SngineChromeClient extends WebChromeClient {

    /**
     * Static holder that exposes TRANSPARENT_POSTER through getTRANSPARENT_POSTER.
     */
    private static final Companion Companion = new Companion();
    // 1x1 empty bitmap used instead of the default grey video poster
    private static final Bitmap TRANSPARENT_POSTER = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private final Listener listener;

    /**
     * The host implements this. Each method receives the event without its WebView argument, and
     * any callback or request passed in must be answered by the implementer.
     */
    public interface Listener {
        void onGeolocationRequest(String origin, GeolocationPermissions.Callback callback);

        void onHideFullscreen();

        void onMediaPermissionRequest(PermissionRequest request);

        void onProgress(int progress);

        boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        void onShowFullscreen(View view, WebChromeClient.CustomViewCallback callback);
    }

    public SngineChromeClient(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returning the shared bitmap replaces the default poster for every video before it plays.
     */
    public Bitmap getDefaultVideoPoster() {
        return TRANSPARENT_POSTER;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        this.listener.onProgress(newProgress);
    }

    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.listener.onShowFullscreen(view, callback);
    }

    public void onHideCustomView() {
        this.listener.onHideFullscreen();
    }

    /**
     * The listener's answer is returned unchanged. True means it has taken over filePathCallback
     * and must call it later, and false lets the WebView cancel the chooser.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return this.listener.onShowFileChooser(filePathCallback, fileChooserParams);
    }

    /**
     * The request is neither granted nor denied here, so the listener must grant or deny it.
     */
    public void onPermissionRequest(PermissionRequest request) {
        this.listener.onMediaPermissionRequest(request);
    }

    /**
     * origin is the page origin asking for location. The listener answers through callback.
     */
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        this.listener.onGeolocationRequest(origin, callback);
    }

    public static final class Companion {
        private Companion() {
        }

        public final Bitmap getTRANSPARENT_POSTER() {
            return SngineChromeClient.TRANSPARENT_POSTER;
        }
    }
}
