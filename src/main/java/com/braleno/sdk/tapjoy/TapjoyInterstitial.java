/*
 * Wraps a Tapjoy placement as a mediation adapter for full-screen and rewarded content. loadAd
 * needs Tapjoy to be connected already; it then gets a placement for the configured placement ID
 * and requests its content. placementListener turns Tapjoy's request, ready, show and dismiss
 * events into the adapter's reports, and videoListener reports a finished video as a reward.
 * showAd shows the placement only when isReady holds.
 */
package com.braleno.sdk.tapjoy;

import android.app.Activity;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.exception.NoNetworkException;
import com.braleno.sdk.models.AdResponse;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

public class TapjoyInterstitial extends AdAdapter {
    private TJPlacement placement;
    private TJPlacementVideoListener videoListener = new TJPlacementVideoListener() {
        @Override
        public void onVideoStart(TJPlacement tjPlacement) {
        }

        @Override
        public void onVideoError(TJPlacement tjPlacement, String message) {
        }

        @Override
        public void onVideoComplete(TJPlacement tjPlacement) {
            onRewarded();
        }
    };
    private TJPlacementListener placementListener = new TJPlacementListener() {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
            // A successful request with no content counts as a failure. When content exists,
            // loaded is reported later, from onContentReady.
            if (!tjPlacement.isContentAvailable()) {
                onError(new NoNetworkException());
            }
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
            onError(new MediationException(tjError.message));
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            onLoaded();
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
            onShown();
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
            onClosed();
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String productId) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String itemId, int quantity) {

        }
    };

    public TapjoyInterstitial(AdAdapterListener adListener, AdResponse.MediationNetwork networkData) {
        super(adListener, networkData);
    }

    @Override
    public void loadAd(Activity activity) {
        Tapjoy.setActivity(activity);
        // This adapter never connects Tapjoy itself; TapjoyInitializer does that. Until then every
        // load ends in an error.
        if (!Tapjoy.isConnected()) {
            onError(new MediationException("Network is not init!"));
            return;
        }
        // The placement is reused while its name matches the configured ID. A changed ID builds a
        // new placement with both listeners attached.
        if (placement == null || !placement.getName().equals(getNetwork().placementId)) {
            placement = Tapjoy.getPlacement(getNetwork().placementId, placementListener);
            placement.setVideoListener(videoListener);
        }
        // Content still held from an earlier load is reported as loaded at once, without a new
        // request.
        if (isReady()) {
            onLoaded();
        } else {
            placement.requestContent();
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (!isReady()) {
            onError(new MediationException("Not ready to show"));
        } else {
            placement.showContent();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        videoListener = null;
        placementListener = null;
        placement = null;
    }

    @Override
    public boolean isReady() {
        // Content that is available but not yet ready also counts as ready.
        return placement != null && (placement.isContentReady() || placement.isContentAvailable());
    }
}
