/*
 * Relays WebView navigation and page lifecycle events to a Listener. Main-frame navigations are
 * decided through UrlRouter, and the listener acts on the resulting UrlAction. Sub-frame
 * navigations never reach the router. Main-frame errors and renderer crashes are reported so the
 * host can show an error state or replace the view.
 */
package com.welnera.social.web;

import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SngineWebViewClient extends WebViewClient {

    private final UrlRouter router;
    private final Listener listener;

    public interface Listener {
        void onHistoryChanged(String url);

        void onMainFrameError();

        void onPageFinished(String url);

        void onPageStarted(String url);

        void onPageVisible(String url);

        void onRendererGone(WebView webView);

        boolean onUrlAction(WebView webView, UrlAction action);
    }

    public SngineWebViewClient(UrlRouter router, Listener listener) {
        this.router = router;
        this.listener = listener;
    }

    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Returning true cancels the load. For example, an iframe moving to tel:123 is blocked
        // because tel is not a web scheme, while https or about:blank continue inside the frame.
        if (!request.isForMainFrame()) {
            // Sub-frames may only navigate to web schemes
            return !UrlRouter.Companion.getWEB_SCHEMES().contains(UrlRouter.Companion.schemeOf(url));
        }
        // True from the listener means it consumed the navigation; false lets the WebView load the
        // URL itself.
        return this.listener.onUrlAction(webView, this.router.route(url));
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.listener.onPageStarted(url);
    }

    public void onPageCommitVisible(WebView view, String url) {
        this.listener.onPageVisible(url);
    }

    public void onPageFinished(WebView view, String url) {
        this.listener.onPageFinished(url);
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        this.listener.onHistoryChanged(url);
    }

    /**
     * Failures of sub-resources such as images or scripts are ignored, so only a failed page load
     * reports an error.
     */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            this.listener.onMainFrameError();
        }
    }

    /**
     * Returning true tells the WebView the crash was handled, so the app process is not killed.
     * The WebView passed on can no longer be used and has to be replaced.
     */
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        this.listener.onRendererGone(view);
        return true;
    }
}
