package com.braleno.sdk;

import android.app.Activity;

import com.braleno.sdk.banner.InterstitialAd;
import com.braleno.sdk.listeners.AdListener;
import com.braleno.sdk.models.AdFormat;

/**
 * The publisher's interstitial: the first network of the mediation list that fills it is shown.
 */
public class AMInterstitial {
    /**
     * One shared ad per process, so every caller loads and shows the same interstitial.
     */
    private static final InterstitialAd ad = new InterstitialAd(AdFormat.INTERSTITIAL);

    /**
     * The listener gets the events of the AdListener sub-interfaces it implements, such as
     * AMListener; a result that came while no listener was set is delivered now.
     */
    public static void setListener(AdListener listener) {
        AMSDK.setListener(AdFormat.INTERSTITIAL, listener);
        ad.retryPending();
    }

    public static void load(Activity activity) {
        ad.load(activity);
    }

    public static void show(Activity activity) {
        // Needs a ready ad; with auto-load on, a missing ad is loaded first and then shown.
        ad.show(activity);
    }
}
