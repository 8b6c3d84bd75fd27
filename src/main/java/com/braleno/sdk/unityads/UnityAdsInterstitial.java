/*
 * Routes events from one static Unity Ads listener to per-placement adapters. A static map keyed
 * by placement ID sends each event to the adapter that last called loadAd for that ID. The first
 * loadAd starts initialization and returns, and readiness then arrives through onUnityAdsReady.
 * The static initializing flag stops a second initialize call while one is under way; the next
 * ready or error event clears it. showAd plays the placement only when the SDK reports it ready.
 */
package com.braleno.sdk.unityads;

import android.app.Activity;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnityAdsInterstitial extends AdAdapter {
    private static boolean initializing = false;
    private static Map<String, UnityAdsInterstitial> adInstances = new HashMap<>();
    public static IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String zoneId) {
            initializing = false;
            // Only the adapter registered for this placement is told; a ready event for an
            // unregistered placement just clears the flag.
            UnityAdsInterstitial instance = adInstances.get(zoneId);
            if (instance != null) {
                instance.onLoaded();
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            UnityAdsInterstitial instance = adInstances.get(zoneId);
            if (instance != null) {
                instance.onShown();
            }
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
            UnityAdsInterstitial instance = adInstances.get(zoneId);
            if (instance != null) {
                // Only a video watched to its end is reported as completed.
                if (finishState == UnityAds.FinishState.COMPLETED) instance.onRewarded();
                instance.onClosed();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            initializing = false;
            // The error names no placement, so every registered adapter gets it. A copy is walked,
            // as a failed adapter may be destroyed and unregistered at once.
            for (UnityAdsInterstitial instance : new ArrayList<>(adInstances.values())) {
                instance.onError(new MediationException(message));
            }
        }
    };

    public UnityAdsInterstitial(AdAdapterListener adListener, AdResponse.MediationNetwork networkData) {
        super(adListener, networkData);
    }

    public void initUnityAds(Activity activity) {
        UnityAds.initialize(activity, getNetwork().appId, unityAdsListener);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Only this adapter is unregistered; a newer instance for the id keeps its events.
        if (adInstances.get(getNetwork().placementId) == this)
            adInstances.remove(getNetwork().placementId);
    }

    @Override
    public boolean isReady() {
        // Readiness is the SDK's state for the placement; the adapter keeps no copy of it.
        return UnityAds.isReady(getNetwork().placementId);
    }

    @Override
    public void loadAd(Activity activity) {
        // Registering replaces any earlier adapter for the same placement, so only the newest one
        // receives its events.
        adInstances.put(getNetwork().placementId, this);
        // Example: placements A and B load before init completes. A starts initialization and
        // returns. B finds initializing set and, since it is not ready yet, does nothing. Both
        // later learn of readiness from onUnityAdsReady through the map.
        if (!UnityAds.isInitialized() && !initializing) {
            initializing = true;
            initUnityAds(activity);
            return;
        }
        if (isReady()) {
            onLoaded();
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (!isReady()) {
            onError(new MediationException("Not ready yet"));
        } else {
            UnityAds.show(activity, getNetwork().placementId);
        }
    }
}
