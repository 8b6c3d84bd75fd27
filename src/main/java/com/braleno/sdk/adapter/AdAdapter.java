package com.braleno.sdk.adapter;

import android.app.Activity;

import com.braleno.sdk.models.AdResponse;

/**
 * A mediated fullscreen ad (interstitial or rewarded video) of one network.
 */
public abstract class AdAdapter extends AdAdapterBase {

    public AdAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    /**
     * True once a loaded ad can be shown; InterstitialAd's isReady relies on this.
     */
    public abstract boolean isReady();

    /**
     * Requests an ad; the result comes back through the listener.
     */
    public abstract void loadAd(Activity activity);

    public abstract void showAd(Activity activity);
}
