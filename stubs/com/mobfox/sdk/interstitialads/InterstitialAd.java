/*
 * Stand-in for MobFox's interstitial (an ad network, not rebuilt here): only the members the app
 * calls. A load fills at once; a show of a loaded ad is written to the log.
 */
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static boolean useLocation;
    private String inventoryHash;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Whether ad requests may carry the device's location. */
    public static void getLocation(boolean use) {
        useLocation = use;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void load() {
        loaded = inventoryHash != null;
    }

    public void show() {
        if (loaded) {
            Log.d("MobFox", "interstitial shown for " + inventoryHash + (useLocation ? " with location" : ""));
        }
    }
}
