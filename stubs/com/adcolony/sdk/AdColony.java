/*
 * Stand-in for the AdColony ad SDK (an ad network, not rebuilt here): only the members the app
 * calls. Every interstitial request is filled at once.
 */
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    private AdColony() {
    }

    /** Nothing to set up here: every zone fills. */
    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    /** Fills the request at once with an interstitial for the zone. */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        // Always fills here, while the real AdColony can leave a request unfilled.
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }
}
