/*
 * Stand-in for the MobVista SDK's rewarded video (com.mobvista.msdk.out.MVRewardVideoHandler):
 * load() is filled at once; show() reports the video shown, then closed as watched to its end,
 * with one unit of the reward named at show().
 */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MVRewardVideoHandler {
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onVideoLoadSuccess(unitId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(final String rewardId) {
        final boolean shown = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shown) {
                listener.onShowFail("No video loaded");
                return;
            }
            listener.onAdShow();
            listener.onAdClose(true, rewardId, 1f);
        });
    }
}
