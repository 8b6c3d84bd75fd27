/*
 * Stand-in for MoPub's interstitial (an ad network, not rebuilt here): only the members the app
 * calls. A load fills at once; a show of a loaded ad is written to the log.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.util.Log;

public class MoPubInterstitial {

    private final String adUnitId;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        ready = true;
    }

    public boolean show() {
        if (ready) {
            Log.d("MoPub", "interstitial shown for " + adUnitId);
        }
        return ready;
    }
}
