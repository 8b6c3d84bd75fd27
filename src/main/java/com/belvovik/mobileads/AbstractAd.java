package com.belvovik.mobileads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belvovik.mobileads.models.BelvovikError;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ad of one zone: requests the zone from the ad server and hands the answer back typed.
 */
public abstract class AbstractAd {

    /**
     * Shared by every ad. Idle threads are reused, and a new one is made when all are busy.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final String adZoneId;
    private boolean destroyed = false;
    /**
     * Set while a request runs. A loadContent call meanwhile replaces it, so one request answers
     * the latest caller.
     */
    private AdLoadCallback pendingCallback;

    protected AbstractAd(String adZoneId) {
        this.adZoneId = adZoneId;
    }

    public String getAdZoneId() {
        return adZoneId;
    }

    /**
     * Requests the zone in the background and answers on the main thread: HTML as BannerContent,
     * JSON as NativeAdContent, VAST XML as a VastResponse whose video has been cached for the zone.
     * Nothing is answered once the ad is destroyed.
     */
    protected void loadContent(AdLoadCallback callback) {
        boolean running = pendingCallback != null;
        pendingCallback = callback;
        // A request is already running. Its answer will go to this callback instead of the earlier
        // one.
        if (running) {
            return;
        }
        // Results are posted to the main looper, whatever thread called this.
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null on any exception. A non-200 status, unparseable content and a failed
                // cache step all end as REQUEST_FAILED.
                AdContent content = null;
                try {
                    content = fetch();
                } catch (Exception e) {
                    Log.e("[Belvovik_SDK]", "Ad request failed for zone " + adZoneId, e);
                }
                final AdContent result = content;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        AdLoadCallback callback = pendingCallback;
                        // Cleared before the destroyed check, so the next loadContent call starts
                        // a fresh request.
                        pendingCallback = null;
                        if (destroyed) {
                            return;
                        }
                        if (result != null) {
                            callback.onTypedLoaded(result);
                        } else {
                            callback.onRequestFailed(BelvovikError.REQUEST_FAILED);
                        }
                    }
                });
            }
        });
    }

    private AdContent fetch() throws IOException {
        HttpUtils.Response response = HttpUtils.request(
                new URL(Belvovik.getServerUrl() + "/zone/" + Uri.encode(adZoneId)));
        // Only 200 counts as success; every other status fails the request.
        if (response.code != 200) {
            throw new IOException("HTTP " + response.code);
        }
        // A missing header becomes the text "null", which matches neither check below, so such a
        // body is treated as HTML.
        String type = String.valueOf(response.getHeader("Content-Type"));
        if (type.contains("json")) {
            return new NativeAdContent(response.body);
        }
        if (type.contains("xml")) {
            VastResponse vast = new VastResponse(response.body);
            // Done before returning, so it finishes before the callback runs. If it throws, the
            // whole request fails.
            VideoAdView.cacheVideo(adZoneId, vast, response.body, Belvovik.getContext());
            return vast;
        }
        return new BannerContent(response.body);
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
