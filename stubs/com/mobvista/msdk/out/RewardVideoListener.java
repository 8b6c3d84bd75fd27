/*
 * Stand-in for the MobVista SDK's rewarded video listener (com.mobvista.msdk.out.RewardVideoListener).
 */
package com.mobvista.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String message);

    void onAdShow();

    /**
     * Called when the video closes; isCompleteView tells whether it was watched to its end.
     */
    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String message);

    void onVideoAdClicked(String unitId);
}
