/*
 * Carries out the UrlAction chosen by UrlRouter for a WebView. Actions include loading or
 * reloading pages, handing links to other apps, and parsing intent URIs with browser and store
 * fallbacks. It also shares the page, opens the app's store listing, or sends the task to the
 * background. handle returns false only for Default, so the WebView loads the URL itself; every
 * other action is consumed. Launches that find no matching activity end in a short toast rather
 * than an exception.
 */
package com.welnera.social.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.welnera.social.R;
import com.welnera.social.SngineConfig;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UrlActionHandler {

    private final Activity activity;

    public UrlActionHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The return value suits shouldOverrideUrlLoading: true means the WebView must not load the
     * original URL.
     */
    public final boolean handle(WebView webView, UrlAction action) {
        if (Intrinsics.areEqual(action, UrlAction.Default.INSTANCE)) {
            return false;
        }
        if (action instanceof UrlAction.Load) {
            webView.loadUrl(((UrlAction.Load) action).getUrl());
        } else if (action instanceof UrlAction.Reload) {
            // home is true for a refresh:URL link. The configured site URL is then loaded instead
            // of reloading the current page.
            if (((UrlAction.Reload) action).getHome()) {
                webView.loadUrl(SngineConfig.SITE_URL);
            } else {
                webView.reload();
            }
        } else if (action instanceof UrlAction.OpenExternally) {
            openExternally(((UrlAction.OpenExternally) action).getUrl());
        } else if (action instanceof UrlAction.OpenIntent) {
            openIntent(webView, ((UrlAction.OpenIntent) action).getUrl());
        } else if (action instanceof UrlAction.Share) {
            // The WebView's current title becomes both the share subject and the first line of the
            // shared text.
            share(webView.getTitle(), ((UrlAction.Share) action).getUrl());
        } else if (Intrinsics.areEqual(action, UrlAction.RateApp.INSTANCE)) {
            rateApp();
        } else {
            // Exit is the last expected variant. Any other subtype throws here, so a new UrlAction
            // needs its own branch.
            if (!Intrinsics.areEqual(action, UrlAction.Exit.INSTANCE)) {
                throw new NoWhenBranchMatchedException();
            }
            // Sends the whole task to the background without finishing the activity.
            this.activity.moveTaskToBack(true);
        }
        return true;
    }

    public final void openExternally(String url) {
        // BROWSABLE limits the target to activities that accept links opened from a browser.
        start(new Intent(Intent.ACTION_VIEW, Objects.requireNonNull(Uri.parse(url))).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private final void openIntent(WebView webView, String url) {
        Intent intent;
        try {
            // Any parse failure, such as a malformed intent URI, ends the method without feedback.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Throwable ignored) {
            intent = null;
        }
        if (intent == null) {
            return;
        }
        // Only allow browsable, implicitly resolved targets
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // Fallback order: an http or https browser_fallback_url loads in this WebView;
            // otherwise a package named in the intent gets its store page; otherwise a toast
            // appears. For example, an intent URI naming package x.y for an app that is not
            // installed leads to the store page for x.y.
            String fallbackExtra = intent.getStringExtra("browser_fallback_url");
            String fallbackUrl = null;
            if (fallbackExtra != null && (Intrinsics.areEqual(UrlRouter.Companion.schemeOf(fallbackExtra), "http") || Intrinsics.areEqual(UrlRouter.Companion.schemeOf(fallbackExtra), "https"))) {
                fallbackUrl = fallbackExtra;
            }
            String packageName = intent.getPackage();
            if (fallbackUrl != null) {
                webView.loadUrl(fallbackUrl);
            } else if (packageName != null) {
                openStore(packageName);
            } else {
                toast(R.string.no_app_for_link);
            }
        }
    }

    private final void share(String title, String url) {
        // Joins the title and the formatted share_visit line with a newline, and the limit of -1
        // means no truncation. A null title would appear as the text null.
        String text = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{title, this.activity.getString(R.string.share_visit, url)}), "\n", "", "", -1, "...", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is always shown. If no app can take the text, a toast appears instead.
        start(Intent.createChooser(intent, this.activity.getString(R.string.share_via)));
    }

    private final void rateApp() {
        openStore(this.activity.getPackageName());
    }

    /**
     * Tries the store app's market URI first and falls back to the web listing through
     * openExternally, which shows a toast if nothing can open it.
     */
    private final void openStore(String packageName) {
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Objects.requireNonNull(Uri.parse("market://details?id=" + packageName))));
        } catch (ActivityNotFoundException ignored) {
            openExternally("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity propagates.
     */
    private final void start(Intent intent) {
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            toast(R.string.no_app_for_link);
        }
    }

    private final void toast(int messageRes) {
        Toast.makeText(this.activity, messageRes, Toast.LENGTH_SHORT).show();
    }
}
