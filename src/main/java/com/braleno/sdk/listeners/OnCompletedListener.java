package com.braleno.sdk.listeners;

/**
 * Told when a rewarded ad was watched to its end, with the reward earned.
 */
public interface OnCompletedListener extends AdListener {
    /**
     * Both reward values are strings, as in the ad response, not numbers.
     */
    void onCompleted(String rewardType, String rewardAmount);
}
