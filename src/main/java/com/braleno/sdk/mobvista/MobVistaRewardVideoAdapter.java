/*
 * Adapts MobVista rewarded video to AdAdapter. Each loadAd builds a new handler that reports to
 * one static listener. That listener sends events to the adapter constructed most recently,
 * through the static instance field. isReady is delegated to the current handler.
 */
package com.braleno.sdk.mobvista;

import android.app.Activity;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.RewardVideoListener;

public class MobVistaRewardVideoAdapter extends AdAdapter {

    /**
     * The latest constructor overwrites this field. Callbacks that arrive while it is null are
     * ignored.
     */
    private static MobVistaRewardVideoAdapter instance; // we need a static instance for using it inside the static RewardVideoListener

    private MVRewardVideoHandler handler;

    public MobVistaRewardVideoAdapter(AdAdapterListener listener, AdResponse.MediationNetwork model) {
        super(listener, model);
        instance = this;
    }

    @Override
    public boolean isReady() {
        return handler != null && handler.isReady();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // Only the callback target is cleared, and only while it is this adapter; the handler stays.
        if (instance == this) instance = null;
    }

    @Override
    public void loadAd(Activity activity) {
        // A new handler replaces the previous one on every call. isReady and showAd then use only
        // the newest handler.
        handler = new MVRewardVideoHandler(activity, getNetwork().adUnitId);

        handler.setRewardVideoListener(rewardListener);

        handler.load();
    }

    @Override
    public void showAd(Activity activity) {
        if (!isReady()) {
            onError(new MediationException("Not ready yet"));
        } else {
            // show is called with null as its single argument.
            handler.show(null);
        }
    }

    /**
     * Every callback checks instance for null, because it can arrive after destroy has cleared the
     * field.
     */
    private static RewardVideoListener rewardListener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            if (instance != null) {
                instance.onLoaded();
            }
        }

        @Override
        public void onVideoLoadFail(String message) {
            if (instance != null) {
                instance.onError(new MediationException(message));
            }
        }

        @Override
        public void onAdShow() {
            if (instance != null) {
                instance.onShown();
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            if (instance != null) {
                // Rewarded is reported before closed, and only for a video watched to its end.
                if (isCompleteView) instance.onRewarded();
                instance.onClosed();
            }
        }

        @Override
        public void onShowFail(String message) {
            if (instance != null) {
                instance.onError(new MediationException(message));
            }
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            if (instance != null) {
                instance.onClicked();
            }
        }
    };
}
