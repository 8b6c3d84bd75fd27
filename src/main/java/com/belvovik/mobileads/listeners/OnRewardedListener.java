package com.belvovik.mobileads.listeners;

import com.belvovik.mobileads.models.BelvovikReward;

/**
 * Hears the reward a rewarded video gives once it has been watched to the end.
 */
public interface OnRewardedListener {

    /**
     * Called with the reward's type and amount after a full watch.
     */
    void onRewarded(BelvovikReward reward);
}
