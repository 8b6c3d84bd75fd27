/*
 * Shows an AppLovin rewarded video. loadAd() creates an incentivized interstitial and preloads it,
 * and showAd() plays it with the reward, display and click listeners attached. Readiness is read
 * from the SDK object itself, not from state stored in the adapter. Only a verified reward reaches
 * the listener, through onRewarded(). The over-quota, rejected, failed-validation and declined
 * callbacks arrive but raise no event.
 */
package com.braleno.sdk.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;

import java.util.Map;

public class AppLovinRewardedAdapter extends AdAdapter {

    /**
     * This listener is passed only to preload(), so it reports the load result for the object
     * created in loadAd().
     */
    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            onLoaded();
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            onError(new MediationException("Error code: " + errorCode));
        }
    };
    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            onShown();
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {
            onClosed();
        }
    };
    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            onClicked();
        }
    };
    /**
     * This listener is handed to the SDK only in showAd(), so reward callbacks belong to that
     * display.
     */
    private AppLovinAdRewardListener rewardListener = new AppLovinAdRewardListener() {

        @Override
        public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
            onRewarded();
        }

        @Override
        public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {

        }

        @Override
        public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {

        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

        }
    };
    private AppLovinIncentivizedInterstitial rewardedAd;

    public AppLovinRewardedAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public boolean isReady() {
        // This is false before the first loadAd(). After that it is true only while the SDK says
        // the preloaded ad can be displayed.
        return rewardedAd != null && rewardedAd.isAdReadyToDisplay();
    }

    @Override
    public void loadAd(Activity activity) {
        // If an ad is ready, the loaded event is reported again and nothing new is requested.
        if (isReady()) {
            onLoaded();
        } else {
            // A fresh object replaces the old reference on every non-ready call. So a call made
            // while a preload is still pending starts a second preload.
            rewardedAd = AppLovinIncentivizedInterstitial.create(activity);
            rewardedAd.preload(loadListener);
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (isReady()) {
            // The null leaves one listener slot unset. A show that is not ready reports an error
            // instead of displaying anything.
            rewardedAd.show(activity, rewardListener, null, displayListener, clickListener);
        } else
            onError(new MediationException("Not ready to display"));
    }
}
