/*
 * Shows an AppLovin interstitial. loadAd() builds a dialog and asks the SDK's ad service for an
 * ad, the load listener stores the ad it receives, and showAd() renders that stored ad in the
 * dialog. The adapter is ready only when it holds both the dialog and an ad. The ad is cleared
 * once it is shown, so each loaded ad is displayed at most once. SDK callbacks are passed on
 * through the inherited event methods.
 */
package com.braleno.sdk.applovin;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;

public class AppLovinInterstitialAdapter extends AdAdapter {

    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            // Storing the ad is what makes isReady() true, as long as loadAd() has already created
            // the dialog.
            loadedAd = appLovinAd;
            onLoaded();
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            loadedAd = null;
            onError(new MediationException("Error code: " + errorCode));
        }
    };
    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            // Clearing the ad here as well as in showAd() keeps isReady() false while the ad is on
            // screen.
            loadedAd = null;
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
    private AppLovinInterstitialAdDialog dialog;
    private AppLovinAd loadedAd;

    public AppLovinInterstitialAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public boolean isReady() {
        return loadedAd != null && dialog != null;
    }

    @Override
    public void loadAd(Activity activity) {
        // If an ad is already held, only the loaded event is reported again and no new ad is
        // requested.
        if (isReady()) {
            onLoaded();
        } else {
            // Any earlier ad is dropped and a new dialog is built before each request.
            loadedAd = null;
            dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
            dialog.setAdDisplayListener(displayListener);
            dialog.setAdClickListener(clickListener);
            // The ad arrives later through loadListener. The dialog gets the display and click
            // listeners now, but receives the ad only in showAd().
            AppLovinSdk.getInstance(activity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loadListener);
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (isReady()) {
            dialog.showAndRender(loadedAd);
            loadedAd = null;
        } else
            onError(new MediationException("Not ready to display"));
    }

    @Override
    public void destroy() {
        // After the base destroy runs, the ad and dialog references are released, so isReady()
        // returns false from then on.
        super.destroy();
        loadedAd = null;
        dialog = null;
        loadListener = null;
    }
}
