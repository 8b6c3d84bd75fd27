/*
 * Stand-in for the AppLovin SDK's ad (com.applovin.sdk.AppLovinAd): one filled ad.
 */
package com.applovin.sdk;

public class AppLovinAd {
    public AppLovinAd(AppLovinAdSize size) {
    }
}
