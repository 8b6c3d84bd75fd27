/*
 * Stand-in for AerServ's ad events (an ad network, not rebuilt here): the ones its stand-in
 * interstitial reports.
 */
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY,
    AD_IMPRESSION,
    AD_DISMISSED
}
