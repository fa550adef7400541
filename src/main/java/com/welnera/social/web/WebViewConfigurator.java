/*
 * Applies one fixed set of WebView settings. JavaScript and DOM storage are on, media may
 * autoplay, zoom and file access are off, and geolocation is on. It also sets the configured user
 * agent, pre-rasters off-screen content except on low-RAM devices, and accepts cookies including
 * third-party ones. Two cookies for the site name the platform and the API level, so the server
 * sees them only on requests made after configure has run.
 */
package com.welnera.social.web;

import android.app.ActivityManager;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welnera.social.SngineConfig;

public final class WebViewConfigurator {

    public static final WebViewConfigurator INSTANCE = new WebViewConfigurator();

    private WebViewConfigurator() {
    }

    public final void configure(WebView webView, DownloadListener downloadListener) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets some insecure subresources load on https pages, while the
        // WebView still blocks others.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setGeolocationEnabled(true);
        settings.setUserAgentString(SngineConfig.USER_AGENT);
        ActivityManager activityManager = webView.getContext().getSystemService(ActivityManager.class);
        // Pre-rastering off-screen content uses extra memory, so it is enabled only when the
        // system does not report a low-RAM device.
        settings.setOffscreenPreRaster(activityManager != null && !activityManager.isLowRamDevice());
        webView.setVerticalScrollBarEnabled(false);
        // The true argument lets the renderer's priority be waived while the WebView is not
        // visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, true);
        webView.setDownloadListener(downloadListener);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setCookie(SngineConfig.SITE_URL, "DEVICE=android");
        // The value is the device's SDK_INT as a plain number, set for the site URL alongside
        // DEVICE.
        cookieManager.setCookie(SngineConfig.SITE_URL, "DEV_API=" + Build.VERSION.SDK_INT);
    }

    private static final boolean consumeLongClick(View view) {
        return true;
    }
}
