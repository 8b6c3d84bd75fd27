/*
 * Sends install and daily-active events once per process and fires tracking URLs. trackStartup
 * sends an install event until the INSTALLED flag is saved, and after that a DAU event once the
 * saved next-DAU time has passed. A successful response is passed to AdEndpoints.updateEndpoints
 * and AdConfig.applyConfig, and only then are the flag and a next-DAU time one day ahead saved.
 * track posts an empty JSON body to a URL on its own thread.
 */
package com.evnotro.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class Tracker {
    private static SharedPreferences prefs = null;

    static void trackStartup(Context context) {
        // prefs also works as a once-only guard: every later call returns without sending
        // anything.
        if (prefs == null) {
            prefs = context.getSharedPreferences("KDHJS8I472KD", Context.MODE_PRIVATE);
        }
        else {
            return;
        }
        if(prefs.getBoolean("INSTALLED", false)) {
            long nextDau = prefs.getLong("nextDAU", 0);

            // A missing nextDAU reads as 0, so the event is sent.
            if(nextDau < System.currentTimeMillis()) {
                new DauTracker();
            }
        } else {
            new InstallTracker();
        }
    }

    /**
     * Each call starts a new thread. Nothing is queued or retried.
     */
    public static void track(final String url) {
        if (url == null || url.equals(""))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                postTracking(url);
            }
        }).start();
    }

    /**
     * Blocks on the network, which is why track calls it on its own thread. Failures are only
     * logged at debug level.
     */
    static void postTracking(String urlString) {
        try {
            URL url = new URL(urlString);
            Logger.debug("Start Tracking: " + url.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Dev builds send no Authorization header.
            if (!SdkUtils.isDev())
                conn.setRequestProperty("Authorization", SdkUtils.getAuthHeader());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            try {
                String requestBody = "{}";

                byte[] postData = SdkUtils.stringToBytes(requestBody);
                conn.setDoOutput(true);
                // The body "{}" is 2 bytes, so the fixed length is 2.
                conn.setFixedLengthStreamingMode(postData.length);
                Logger.debug("Tracking post: " + SdkUtils.bytesToString(postData));
                OutputStream out = conn.getOutputStream();
                out.write(postData);

                // getResponseCode sends the request. For HTTP error statuses, getInputStream
                // throws, and the inner catch logs it.
                Logger.debug("Tracking response code is: " + conn.getResponseCode());
                InputStream in = conn.getInputStream();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] readBytes = new byte[1024];
                int bytesRead = 0;

                while ((bytesRead = in.read(readBytes)) != -1) {
                    buffer.write(readBytes, 0, bytesRead);
                }

                Logger.debug("Content is: " + SdkUtils.bytesToString(buffer.toByteArray()));
            } catch (Exception ex) {
                Logger.debug("Tracing request error: " + ex.getMessage());
            } finally {
                // Runs in finally so the connection is released on both success and failure.
                conn.disconnect();
            }
        } catch (Exception ex) {
            Logger.debug("Tracing request error: " + ex.getMessage());
        }

    }

    /**
     * The constructor sends at once. Only onSuccess saves INSTALLED, so a failed install is sent
     * again on the next process start.
     */
    static class InstallTracker implements AdsWebRequest.ResponseCallback {
        public InstallTracker() {
            new AdsWebRequest(this).send(AdEndpoints.installEndpoint, SdkUtils.stringToBytes(AdConfig.installPayload.build().toString()));
        }

        @Override
        public void onFailure() {
            Logger.debug("INSTALL Event: Error");
        }

        @Override
        public void onSuccess(byte[] response) {
            try {
                JSONObject json = new JSONObject(SdkUtils.bytesToString(response));

                AdEndpoints.updateEndpoints(json);
                AdConfig.applyConfig(json);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("INSTALLED", true);
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day from now.
                editor.putLong("nextDAU", System.currentTimeMillis() + (long) 24 * 60 * 60 * 1000);
                editor.commit();
            } catch (Exception ex) {
                Logger.error("INSTALL Event: " + ex.getMessage());
            }
        }
    }

    /**
     * Does not touch INSTALLED. On failure nextDAU is unchanged, so the next start sends again.
     */
    static class DauTracker implements AdsWebRequest.ResponseCallback {
        public DauTracker() {
            new AdsWebRequest(this).send(AdEndpoints.dauEndpoint, SdkUtils.stringToBytes(AdConfig.dauPayload.build().toString()));
        }

        @Override
        public void onFailure() {
            Logger.debug("DAU Event: Error");
        }

        @Override
        public void onSuccess(byte[] response) {
            try {
                JSONObject json = new JSONObject(SdkUtils.bytesToString(response));

                AdEndpoints.updateEndpoints(json);
                // If applyConfig throws, the new nextDAU is never saved and the event repeats on
                // the next start.
                AdConfig.applyConfig(json);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("nextDAU", System.currentTimeMillis() + (long) 24 * 60 * 60 * 1000);
                editor.commit();
            } catch (Exception ex) {
                Logger.error("DAU Event: " + ex.getMessage());
            }
        }
    }
}
