/*
 * Stand-in for AerServ's interstitial (an ad network, not rebuilt here): it fills at once and
 * reports through the config's listener.
 */
package com.aerserv.sdk;

import java.util.Collections;

public class AerServInterstitial {

    private final AerServConfig config;

    /**
     * Reports or shows before the constructor returns; the real interstitial loads first.
     */
    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) {
            report(AerServEvent.PRELOAD_READY);
        } else {
            show();
        }
    }

    public void show() {
        report(AerServEvent.AD_IMPRESSION);
        report(AerServEvent.AD_DISMISSED);
    }

    private void report(AerServEvent event) {
        if (config.listener != null) {
            config.listener.onAerServEvent(event, Collections.emptyList());
        }
    }
}
