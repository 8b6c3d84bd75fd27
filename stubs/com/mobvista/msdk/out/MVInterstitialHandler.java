/*
 * Stand-in for the MobVista SDK's interstitial (com.mobvista.msdk.out.MVInterstitialHandler):
 * preload() is filled at once; show() reports the ad shown, then closed.
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MVInterstitialHandler {
    private InterstitialListener listener;
    private boolean loaded;

    /**
     * The context and properties are ignored here, though the MobVista SDK reads the ad unit to
     * load from this map.
     */
    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            listener.onInterstitialLoadSuccess();
        });
    }

    public void show() {
        final boolean shown = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                listener.onInterstitialShowFail("No ad loaded");
                return;
            }
            listener.onInterstitialShowSuccess();
            listener.onInterstitialClosed();
        });
    }
}
