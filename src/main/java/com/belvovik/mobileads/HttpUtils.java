/*
 * Wraps HttpURLConnection for GETs. request() blocks until the whole body is read, then returns
 * the status, the body and the first value of each header. ping() runs request() on a shared pool
 * and only logs failures. AbstractAd calls request() from its own background thread.
 */
package com.belvovik.mobileads;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP GETs: a blocking request with its answer, and fire-and-forget tracking pings.
 */
public final class HttpUtils {

    /**
     * A cached pool starts threads as needed and reuses idle ones.
     */
    private static final ExecutorService PINGS = Executors.newCachedThreadPool();

    private HttpUtils() {
    }

    public static final class Response {
        public final int code;
        public final String body;
        /**
         * Case-insensitive keys, so getHeader("Content-Type") also finds a header sent as
         * "content-type".
         */
        private final Map<String, String> headers =
                new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        Response(int code, String body, Map<String, List<String>> headers) {
            this.code = code;
            this.body = body;
            // Only the first value of each header is kept, and names with an empty value list are
            // skipped.
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // The status line comes under a null name.
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    this.headers.put(header.getKey(), header.getValue().get(0));
                }
            }
        }

        public String getHeader(String name) {
            return headers.get(name);
        }
    }

    /**
     * GETs the URL and reads the whole answer, whatever its status.
     */
    public static Response request(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Each timeout is 10 s. A timeout throws out of request(), and disconnect still runs in
        // finally.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // A status of 400 or above sends its body on the error stream, which can be null. In
            // that case the body stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                FileCache.copy(in, body);
            }
            // The body is decoded as UTF-8 whatever charset the headers name.
            return new Response(code, body.toString("UTF-8"), connection.getHeaderFields());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * GETs the URL on a background thread and ignores the answer.
     */
    public static void ping(final String url) {
        PINGS.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request(new URL(url));
                } catch (IOException e) {
                    // MalformedURLException is an IOException, so a bad URL is logged here too.
                    Log.w("[Belvovik_SDK]", "Tracking request failed: " + url, e);
                }
            }
        });
    }
}
