/*
 * Wraps a StartApp full-screen ad, plain or rewarded video, as a mediation adapter. loadAd creates
 * the StartAppAd on first use and loads it with adEventListener, which reports loaded or error.
 * showAd shows the ad only once isReady is true, and adDisplayListener reports shown, clicked,
 * closed or a failed display. In rewarded mode a completed video is reported as a reward.
 */
package com.braleno.sdk.startapp;

import android.app.Activity;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.AdDisplayException;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppInterstitial extends AdAdapter {
    protected StartAppAd startAppAd;
    protected final StartAppAd.AdMode adMode;

    protected VideoListener videoListener = new VideoListener() {
        @Override
        public void onVideoCompleted() {
            StartAppInterstitial.this.onRewarded();
        }
    };

    protected AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void onReceiveAd(Ad ad) {
            onLoaded();
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
            // A null ad is reported with an empty error message, here and in adNotDisplayed.
            onError(new AdDisplayException(ad == null ? "" : ad.getErrorMessage()));
        }
    };

    protected AdDisplayListener adDisplayListener = new AdDisplayListener() {
        @Override
        public void adHidden(Ad ad) {
            onClosed();
        }

        @Override
        public void adDisplayed(Ad ad) {
            onShown();
        }

        @Override
        public void adClicked(Ad ad) {
            onClicked();
        }

        @Override
        public void adNotDisplayed(Ad ad) {
            onError(new AdDisplayException(ad == null ? "" : ad.getErrorMessage()));
        }
    };

    public StartAppInterstitial(AdAdapterListener adListener, AdResponse.MediationNetwork networkData) {
        super(adListener, networkData);
        // Chosen once: the REWARDED_VIDEO format gives the rewarded mode, and every other format
        // gives AUTOMATIC.
        this.adMode = networkData.adFormat == AdFormat.REWARDED_VIDEO ?
                StartAppAd.AdMode.REWARDED_VIDEO : StartAppAd.AdMode.AUTOMATIC;
    }

    @Override
    public void loadAd(Activity activity) {
        // The ad object is reused across loads, so it stays bound to the first activity passed in.
        if (startAppAd == null) {
            startAppAd = new StartAppAd(activity);
        }
        // Only rewarded mode gets the video listener, so only that mode can report a reward.
        if (this.adMode == StartAppAd.AdMode.REWARDED_VIDEO) {
            startAppAd.setVideoListener(videoListener);
        }
        startAppAd.loadAd(adMode, adEventListener);
    }

    @Override
    public void showAd(Activity activity) {
        // Showing before a load has succeeded is reported as an error rather than ignored.
        if (!isReady()) {
            onError(new MediationException("Not ready yet"));
        } else {
            startAppAd.showAd(adDisplayListener);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        adEventListener = null;
        adDisplayListener = null;
    }

    @Override
    public boolean isReady() {
        return startAppAd != null && startAppAd.isReady();
    }
}
