/*
 * Stand-in for a Tapjoy placement (com.tapjoy.TJPlacement): requestContent() is filled at once;
 * showContent() reports the content shown, its video started and completed, then dismissed.
 */
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    /**
     * This succeeds whether or not Tapjoy.connect() was called, whereas the Tapjoy SDK needs a
     * connection before content can be requested.
     */
    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            available = true;
            listener.onRequestSuccess(this);
            ready = true;
            listener.onContentReady(this);
        });
    }

    public void showContent() {
        if (!ready) return;
        available = ready = false;
        final TJPlacementVideoListener video = videoListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onContentShow(this);
            if (video != null) {
                video.onVideoStart(this);
                video.onVideoComplete(this);
            }
            listener.onContentDismiss(this);
        });
    }
}
