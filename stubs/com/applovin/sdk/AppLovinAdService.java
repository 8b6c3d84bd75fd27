/*
 * Stand-in for the AppLovin SDK's ad service (com.applovin.sdk.AppLovinAdService): fills every
 * request, reporting the ad on the main thread.
 */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    /**
     * Never fails, unlike real ad requests.
     */
    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd(size)));
    }
}
