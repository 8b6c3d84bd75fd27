/*
 * Stand-in for the AppLovin SDK's rewarded video (com.applovin.adview.AppLovinIncentivizedInterstitial):
 * preload() fills at once; show() reports the ad shown, the reward verified, then the ad closed.
 */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(Activity activity) {
        return new AppLovinIncentivizedInterstitial();
    }

    /**
     * Always fills, on the main thread, and never calls failedToReceiveAd, unlike the AppLovin
     * SDK, which loads the video over the network and can fail.
     */
    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new AppLovinAd(AppLovinAdSize.INTERSTITIAL);
            if (listener != null) listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The video playback listener is not reported to.
     */
    public void show(Activity activity, final AppLovinAdRewardListener rewardListener, Object videoPlaybackListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) displayListener.adDisplayed(shown);
            if (rewardListener != null) rewardListener.userRewardVerified(shown, Collections.<String, String>emptyMap());
            if (displayListener != null) displayListener.adHidden(shown);
        });
    }
}
