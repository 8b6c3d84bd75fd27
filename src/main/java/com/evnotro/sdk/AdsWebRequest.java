/*
 * Posts a payload to an ad endpoint on a background thread and returns the response body to a
 * ResponseCallback. send marks the instance busy and starts a WebRequestTask. The task retries up
 * to five attempts per endpoint, and after five failures it calls endpoint.advance and starts
 * counting again, until the endpoint reports isDefault. It always ends in notifySuccess or
 * notifyFailure, and both clear busy and invoke the callback under the same "MAIN_LOCK" monitor as
 * AdsTestRequest.
 */
package com.evnotro.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AdsWebRequest {

    /**
     * Guards against overlapping sends. send sets it, and only notifySuccess or notifyFailure
     * clears it.
     */
    boolean busy = false;
    private WebRequestTask task;
    private ResponseCallback callback;

    AdsWebRequest(ResponseCallback callback) {
        this.callback = callback;
    }

    private void notifyFailure() {

        synchronized ("MAIN_LOCK") {
            Logger.error("AdsWebRequest: Could not complete request.");
            busy = false;
            callback.onFailure();
        }

    }

    private void notifySuccess(byte[] responseBody) {
        synchronized ("MAIN_LOCK") {
            busy = false;
            callback.onSuccess(responseBody);
        }
    }

    /**
     * While busy, the call is only logged and no callback fires for it.
     */
    public void send(AdEndpoints.Endpoint endpoint, byte[] payload) {
        if (busy) {
            Logger.error("WWW Already downloading.");
        } else {

            try {
                busy = true;
                task = new WebRequestTask(endpoint, payload);
                new Thread(task).start();
            } catch (Exception e) {
                Logger.error("AdsWebRequest: " + e.getMessage());
                notifyFailure();
            }
        }
    }

    interface ResponseCallback {
        void onSuccess(byte[] responseBody);

        void onFailure();
    }

    class WebRequestTask implements Runnable {
        /**
         * Applied separately to connecting and to each read.
         */
        final int timeoutMs = 10_000;
        int retryCount = 0;
        int responseCode = 0;
        byte[] responseBody;
        AdEndpoints.Endpoint endpoint;
        byte[] payload;

        WebRequestTask(AdEndpoints.Endpoint endpoint, byte[] payload) {
            this.endpoint = endpoint;
            this.payload = payload;
        }

        private void pauseBeforeRetry() {

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Logger.error("Error waiting WWW: " + e.getMessage());
            }
        }

        private void download() {
            try {
                URL url = endpoint.getUrl();
                Logger.debug("Start Download: " + url.toString());
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                //Setting headers
                if (!SdkUtils.isDev()) {
                    String authString = SdkUtils.getAuthHeader();
                    con.setRequestProperty("Authorization", authString);
                }

                con.setConnectTimeout(timeoutMs);
                con.setReadTimeout(timeoutMs);

                try {
                    con.setDoOutput(true);
                    // setDoOutput makes HttpURLConnection default to POST. Fixed-length streaming
                    // sends the body with a known Content-Length.
                    con.setFixedLengthStreamingMode(payload.length);
                    Logger.debug("Sending payload: " + SdkUtils.bytesToString(payload));
                    OutputStream os = con.getOutputStream();
                    os.write(payload);

                    // For codes of 400 and above, getInputStream throws. The catch logs the error,
                    // and responseCode keeps that code, so executeWithRetries counts the attempt
                    // as failed.
                    responseCode = con.getResponseCode();
                    Logger.debug("Response code is: " + responseCode);

                    InputStream inputStream = con.getInputStream();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int length; (length = inputStream.read(buffer)) != -1; ) {
                        result.write(buffer, 0, length);
                    }
                    responseBody = result.toByteArray();
                    Logger.debug("Content is: " + SdkUtils.bytesToString(responseBody));
                } catch (Exception e) {
                    Logger.error("AdsWebRequest: " + e.getMessage());
                } finally {
                    con.disconnect();
                }
            } catch (Exception e) {
                Logger.error("AdsWebRequest: " + e.getMessage());
            }
        }

        /**
         * Each pass with a network connection counts one attempt, and a 200 ends the loop with
         * success. Without a network, no attempt is counted and the loop just waits. The
         * one-second pause runs after every pass, including the final one. Example: against a
         * default endpoint that always returns 500, failure is reported on the fifth attempt,
         * after four pauses.
         */
        void executeWithRetries() {
            Boolean done = false;
            do {
                if (SdkUtils.isNetworkConnected()) {
                    retryCount++;
                    download();
                    if (responseCode == 200) {
                        notifySuccess(responseBody);
                        done = true;
                    } else if (retryCount >= 5) {
                        if (endpoint.isDefault()) {
                            notifyFailure();
                            done = true;
                        } else {
                            endpoint.advance();
                            retryCount = 0;

                        }
                    }
                }
                pauseBeforeRetry();
            } while (!done);
        }

        @Override
        public void run() {
            // Resets attempt state before the loop starts.
            responseCode = 0;
            retryCount = 0;
            executeWithRetries();
        }
    }
}
