package com.belvovik.mobileads.listeners;

import com.belvovik.mobileads.models.BelvovikError;

/**
 * Events of an interstitial or a banner.
 */
public interface BelvovikListener {

    void onAdLoaded();

    void onAdFailedToLoad(BelvovikError error);

    void onAdOpened();

    void onAdClosed();

    /**
     * Called when an ad click takes the user out of the app.
     */
    void onAdLeftApplication();
}
