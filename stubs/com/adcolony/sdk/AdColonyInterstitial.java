/*
 * Stand-in for AdColony's interstitial (an ad network, not rebuilt here): shown once, it reports
 * opened and then closed to its listener.
 */
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    /** Shows the ad once; a shown ad is expired and can't be shown again. */
    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        listener.onOpened(this);
        // Closes at once here; AdColony reports closed only when the viewer closes the ad.
        listener.onClosed(this);
        return true;
    }
}
