package com.welnera.social.web;

import java.net.URI;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlRouter {

    public static final Companion Companion = new Companion();
    private static final Set<String> WEB_SCHEMES = SetsKt.setOf("http", "https", "about", "data", "blob", "javascript", "file", "");
    private final String deepLinkScheme;
    private final boolean openExternalLinksInBrowser;
    private final String siteHost;

    public UrlRouter(String siteUrl, String deepLinkScheme, boolean openExternalLinksInBrowser) {
        this.deepLinkScheme = deepLinkScheme;
        this.openExternalLinksInBrowser = openExternalLinksInBrowser;
        this.siteHost = Companion.hostOf(siteUrl);
    }

    public final UrlAction route(String url) {
        String strSchemeOf = Companion.schemeOf(url);
        if (Intrinsics.areEqual(strSchemeOf, this.deepLinkScheme)) {
            String strDeepLinkToHttps = deepLinkToHttps(url);
            return strDeepLinkToHttps != null ? new UrlAction.Load(strDeepLinkToHttps) : new UrlAction.OpenExternally(url);
        }
        if (Intrinsics.areEqual(strSchemeOf, "refresh")) {
            String strSubstringAfter = StringsKt.substringAfter(url, ':', url);
            return new UrlAction.Reload(strSubstringAfter.equalsIgnoreCase("URL"));
        }
        if (Intrinsics.areEqual(strSchemeOf, "share")) {
            return new UrlAction.Share(StringsKt.substringAfter(url, ':', url));
        }
        if (Intrinsics.areEqual(strSchemeOf, "rate")) {
            return UrlAction.RateApp.INSTANCE;
        }
        if (Intrinsics.areEqual(strSchemeOf, "exit")) {
            return UrlAction.Exit.INSTANCE;
        }
        if (Intrinsics.areEqual(strSchemeOf, "intent")) {
            return new UrlAction.OpenIntent(url);
        }
        if (Intrinsics.areEqual(strSchemeOf, "http") || Intrinsics.areEqual(strSchemeOf, "https")) {
            return this.openExternalLinksInBrowser && !isInternal(url) ? new UrlAction.OpenExternally(url) : UrlAction.Default.INSTANCE;
        }
        return WEB_SCHEMES.contains(strSchemeOf) ? UrlAction.Default.INSTANCE : new UrlAction.OpenExternally(url);
    }

    public final boolean isInternal(String url) {
        String host = Companion.hostOf(url);
        return (host == null || this.siteHost == null || (!host.equals(this.siteHost) && !host.endsWith("." + this.siteHost))) ? false : true;
    }

    public final String deepLinkToHttps(String url) {
        if (Intrinsics.areEqual(Companion.schemeOf(url), this.deepLinkScheme)) {
            String str = "https://" + StringsKt.substringAfter(url, "://", url);
            if (isInternal(str)) {
                return str;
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
                String host = new URI(StringsKt.trim(url).toString()).getHost();
                if (host == null) {
                    return null;
                }
                String lowerCase = host.toLowerCase(Locale.ROOT);
                if (lowerCase.startsWith("www.")) {
                    lowerCase = lowerCase.substring(4);
                }
                return lowerCase;
            } catch (Throwable th) {
                return null;
            }
        }

        public final String schemeOf(String url) {
            String scheme = StringsKt.substringBefore(url, ':', "");
            return StringsKt.trim(scheme).toString().toLowerCase(Locale.ROOT);
        }
    }
}
