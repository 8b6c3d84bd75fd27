/*
 * Stand-in for a click of the InMobi ad SDK's click tracker (an ad network, not rebuilt here):
 * what the workers build and hand to the tracker for pinging.
 */
package com.inmobi.rendering.clicks;

import java.util.Collections;
import java.util.Map;

public final class a {

    /** The click URL. */
    final String b;
    /** Extra request headers of the ping. */
    final Map<String, String> c;
    /** Whether redirects are followed. */
    final boolean d;
    /** Whether the click was meant to be pinged in a WebView. */
    final boolean e;
    /** How many attempts the ping gets. */
    final int f;

    public a(String url, boolean followRedirects, boolean inWebView, int attempts) {
        this(url, Collections.<String, String>emptyMap(), followRedirects, inWebView, attempts);
    }

    @SuppressWarnings("unchecked")
    public a(String url, Map params, boolean followRedirects, int attempts) {
        this(url, (Map<String, String>) params, followRedirects, false, attempts);
    }

    private a(String url, Map<String, String> headers, boolean followRedirects, boolean inWebView, int attempts) {
        b = url;
        c = headers;
        d = followRedirects;
        e = inWebView;
        f = attempts;
    }
}
