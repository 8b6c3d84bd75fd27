/*
 * Stand-in for the InMobi SDK's interstitial (com.inmobi.ads.InMobiInterstitial): load() and
 * requestAd() are filled at once; show() reports the ad displayed, then dismissed.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        void onUserLeftApplication(InMobiInterstitial ad);
    }

    public interface InterstitialAdRequestListener {
        void onAdRequestCompleted(InMobiAdRequestStatus status, InMobiInterstitial ad);
    }

    private final InterstitialAdListener2 listener;
    private boolean ready;

    /**
     * The context and placement ID are ignored here, while the InMobi SDK loads ads for the given
     * placement.
     */
    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
        this.listener = listener;
    }

    /** Fills the request at once with a ready interstitial that reports to no listener. */
    public static void requestAd(Context context, InMobiAdRequest request, final InterstitialAdRequestListener listener) {
        final InMobiInterstitial ad = new InMobiInterstitial(context, request.placementId, null);
        ad.ready = true;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdRequestCompleted(new InMobiAdRequestStatus("NO_ERROR"), ad));
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onAdReceived(this);
            listener.onAdLoadSucceeded(this);
        });
    }

    public void show() {
        if (!ready) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdWillDisplay(this);
            listener.onAdDisplayed(this);
            listener.onAdDismissed(this);
        });
    }
}
