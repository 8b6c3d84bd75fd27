/*
 * Stand-in for the AppLovin SDK's ad sizes (com.applovin.sdk.AppLovinAdSize).
 */
package com.applovin.sdk;

public enum AppLovinAdSize {
    BANNER, INTERSTITIAL
}
