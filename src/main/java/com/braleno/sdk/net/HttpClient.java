/*
 * Sends one JSON POST per call and returns the whole reply decoded as UTF-8. Each call opens, uses
 * and disconnects its own connection, so calls share no state. Connecting and reading each give up
 * after 15 seconds. Any status of 400 or higher becomes an IOException before the body is read.
 */
package com.braleno.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls to the mediation server; run them off the main thread.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts the JSON body (nothing when null) and returns the reply; an HTTP error status throws.
     */
    public static String post(URL url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // A null body still opens and closes the output stream, so the request goes out with
            // an empty body.
            out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read blocks until bytes arrive, so the loop ends only at end of stream, when read
            // returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                response.write(buffer, 0, n);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            // Runs on the error-status throw as well, so no path leaves the connection open.
            connection.disconnect();
        }
    }
}
