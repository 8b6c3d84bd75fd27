/*
 * Stand-in for AerServ's ad configuration (an ad network, not rebuilt here): only the members the
 * app calls.
 */
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {

    AerServEventListener listener;
    boolean preload;

    /**
     * The context and placement are ignored here.
     */
    public AerServConfig(Context context, String placementId) {
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.listener = listener;
        return this;
    }

    /** With preload the interstitial waits for show(); without it, it shows as soon as it's built. */
    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }
}
