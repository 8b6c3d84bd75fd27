package com.braleno.sdk.listeners;

/**
 * Told when an ad is loaded and ready to show.
 */
public interface OnLoadedListener extends AdListener {
    /**
     * Has no arguments; rewarded ads use OnLoadedRewardListener to learn the reward.
     */
    void onLoaded();
}
