package com.welnera.social.web;

import java.net.URI;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlRouter {

    public static final Companion Companion = new Companion();
    /**
     * The empty string is included so that a URL with no colon, whose scheme comes out empty,
     * stays in the WebView.
     */
    private static final Set<String> WEB_SCHEMES = SetsKt.setOf("http", "https", "about", "data", "blob", "javascript", "file", "");
    private final String deepLinkScheme;
    private final boolean openExternalLinksInBrowser;
    private final String siteHost;

    public UrlRouter(String siteUrl, String deepLinkScheme, boolean openExternalLinksInBrowser) {
        this.deepLinkScheme = deepLinkScheme;
        this.openExternalLinksInBrowser = openExternalLinksInBrowser;
        // Null when siteUrl has no parsable host, which makes every isInternal call return false.
        this.siteHost = Companion.hostOf(siteUrl);
    }

    public final UrlAction route(String url) {
        String scheme = Companion.schemeOf(url);
        if (Intrinsics.areEqual(scheme, this.deepLinkScheme)) {
            String httpsUrl = deepLinkToHttps(url);
            return httpsUrl != null ? new UrlAction.Load(httpsUrl) : new UrlAction.OpenExternally(url);
        }
        if (Intrinsics.areEqual(scheme, "refresh")) {
            // Everything after the first colon is compared without regard to case. refresh:URL
            // means go home, and refresh:now or a bare refresh reloads the current page.
            String target = StringsKt.substringAfter(url, ':', url);
            return new UrlAction.Reload(target.equalsIgnoreCase("URL"));
        }
        if (Intrinsics.areEqual(scheme, "share")) {
            return new UrlAction.Share(StringsKt.substringAfter(url, ':', url));
        }
        if (Intrinsics.areEqual(scheme, "rate")) {
            return UrlAction.RateApp.INSTANCE;
        }
        if (Intrinsics.areEqual(scheme, "exit")) {
            return UrlAction.Exit.INSTANCE;
        }
        if (Intrinsics.areEqual(scheme, "intent")) {
            return new UrlAction.OpenIntent(url);
        }
        if (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https")) {
            // When openExternalLinksInBrowser is false, every http or https link loads in the
            // WebView.
            return this.openExternalLinksInBrowser && !isInternal(url) ? new UrlAction.OpenExternally(url) : UrlAction.Default.INSTANCE;
        }
        return WEB_SCHEMES.contains(scheme) ? UrlAction.Default.INSTANCE : new UrlAction.OpenExternally(url);
    }

    public final boolean isInternal(String url) {
        String host = Companion.hostOf(url);
        return (host == null || this.siteHost == null || (!host.equals(this.siteHost) && !host.endsWith("." + this.siteHost))) ? false : true;
    }

    public final String deepLinkToHttps(String url) {
        if (Intrinsics.areEqual(Companion.schemeOf(url), this.deepLinkScheme)) {
            // Replaces only what comes before the first :// with https, keeping host, path and
            // query.
            String httpsUrl = "https://" + StringsKt.substringAfter(url, "://", url);
            if (isInternal(httpsUrl)) {
                return httpsUrl;
            }
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public final Set<String> getWEB_SCHEMES() {
            return UrlRouter.WEB_SCHEMES;
        }

        public final String hostOf(String url) {
            try {
                // Surrounding whitespace is trimmed first. A malformed URL makes URI throw, which
                // the catch below turns into null.
                String host = new URI(StringsKt.trim(url).toString()).getHost();
                if (host == null) {
                    return null;
                }
                String lowerHost = host.toLowerCase(Locale.ROOT);
                if (lowerHost.startsWith("www.")) {
                    lowerHost = lowerHost.substring(4);
                }
                return lowerHost;
            } catch (Throwable ignored) {
                return null;
            }
        }

        public final String schemeOf(String url) {
            String scheme = StringsKt.substringBefore(url, ':', "");
            return StringsKt.trim(scheme).toString().toLowerCase(Locale.ROOT);
        }
    }
}
