/*
 * Adapts an InMobi interstitial to AdAdapter. The InMobiInterstitial is created on the first
 * loadAd and kept, and interstitialListener passes its callbacks to the base adapter's events.
 * isReady is true only while that object exists and reports itself ready. showAd depends on it,
 * and destroy drops both the interstitial and the listener.
 */
package com.braleno.sdk.inmobi;

import android.app.Activity;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.AdDisplayException;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class InMobiInterstitialAdapter extends AdAdapter  {
    private static final String TAG = InMobiInterstitialAdapter.class.getSimpleName();

    private InMobiInterstitial interstitial;

    public InMobiInterstitialAdapter(AdAdapterListener listener, AdResponse.MediationNetwork mediationNetwork) {
        super(listener, mediationNetwork);
    }

    @Override
    public void destroy() {
        super.destroy();
        interstitial = null;
        interstitialListener = null;
    }

    @Override
    public boolean isReady() {
        // False before the first loadAd and after destroy, because interstitial is null then.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void loadAd(Activity activity) {
        if (interstitial == null) {
            // Built once with the listener and then reused by later loadAd calls. A non-numeric ad
            // unit id makes the parse throw.
            interstitial = new InMobiInterstitial(activity, Long.parseLong(getNetwork().adUnitId), interstitialListener);
        }

        // If an ad is already loaded, success is reported at once with no new request. Otherwise
        // the result comes later through onAdLoadSucceeded or onAdLoadFailed.
        if (isReady()) {
            onLoaded();
        } else {
            interstitial.load();
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (!isReady()) {
            // Showing before the ad is ready is reported as an error and does not throw.
            onError(new MediationException("Not ready yet"));
        } else {
            interstitial.show();
        }
    }

    private InMobiInterstitial.InterstitialAdListener2 interstitialListener = new InMobiInterstitial.InterstitialAdListener2() {
        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            onError(new AdDisplayException(inMobiAdRequestStatus.getMessage()));
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            onLoaded();
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            // The reward is reported on its own and does not depend on the ad being dismissed.
            onRewarded();
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            // A display failure carries a fixed message, because this callback gives no status.
            onError(new AdDisplayException("onAdDisplayFailed"));
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            onShown();
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            onClosed();
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            onClicked();
        }
    };
}
