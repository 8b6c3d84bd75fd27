/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads.UnityAds): the members the braleno adapter and
 * the app call.
 * initialize() succeeds at once and reports the placements of a new game ("video" and
 * "rewardedVideo") ready; every placement stays filled; show() reports the ad started, then
 * finished as completed.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED
    }

    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};
    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener listener) {
        UnityAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            for (String placementId : PLACEMENTS) {
                listener.onUnityAdsReady(placementId);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        // Here any non-null placement id counts as ready once initialized; Unity Ads answers per
        // placement, and false for an unknown id.
        return initialized && placementId != null;
    }

    /** Shows the game's default placement, "video". */
    public static void show(Activity activity) {
        show(activity, PLACEMENTS[0]);
    }

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener target = listener;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isReady(placementId)) {
                target.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
                return;
            }
            target.onUnityAdsStart(placementId);
            target.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
