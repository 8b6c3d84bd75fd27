/*
 * Stand-in for the click tracker of the InMobi ad SDK (an ad network, not rebuilt here): it starts
 * a worker for each click URL and pings the click the worker builds over HTTP.
 */
package com.inmobi.rendering.clicks;

import com.inmobi.commons.core.configs.h;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class c {

    /** The click configuration the workers read their retry count from. */
    static final h j = new h();

    /** Pings the URL over HTTP. */
    public Thread a(String url, boolean followRedirects) {
        return start(new c$1(this, url, followRedirects));
    }

    /** Pings the URL over HTTP with the given request headers. */
    public Thread a(String url, Map<String, String> headers) {
        return start(new c$2(this, url, headers));
    }

    /** Pings a click meant for a WebView; here it too goes over HTTP. */
    public Thread b(String url, boolean followRedirects) {
        return start(new c$3(this, url, followRedirects));
    }

    private static Thread start(Thread worker) {
        worker.start();
        return worker;
    }

    static void access$4400(c tracker, a click) throws IOException {
        tracker.ping(click);
    }

    /** Requests the click URL until a reply below 400 comes or the attempts run out. */
    private void ping(a click) throws IOException {
        IOException failure = null;
        for (int attempt = 0; attempt < click.f; attempt++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(click.b).openConnection();
            try {
                connection.setInstanceFollowRedirects(click.d);
                for (Map.Entry<String, String> header : click.c.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (connection.getResponseCode() < 400) {
                    return;
                }
                failure = new IOException("HTTP " + connection.getResponseCode() + " for " + click.b);
            } catch (IOException e) {
                failure = e;
            } finally {
                connection.disconnect();
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
