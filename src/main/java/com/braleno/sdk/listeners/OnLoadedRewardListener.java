package com.braleno.sdk.listeners;

/**
 * Told when a rewarded ad is loaded, with the reward it gives.
 */
public interface OnLoadedRewardListener extends AdListener {
    /**
     * Gets the same string reward values as onCompleted, known already at load.
     */
    void onLoaded(String rewardType, String rewardAmount);
}
