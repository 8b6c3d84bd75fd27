/*
 * Adapts a MobVista interstitial to AdAdapter. A single static listener serves every instance and
 * sends each callback to the static instance field, which points at the adapter constructed most
 * recently. The loaded flag is set by load success and cleared by load failure, show success and
 * show failure. isReady and showAd read that flag.
 */
package com.braleno.sdk.mobvista;

import android.app.Activity;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;

import java.util.HashMap;
import java.util.Map;

public class MobVistaInterstitialAdapter extends AdAdapter {

    /**
     * Overwritten by each constructor, so callbacks from an older adapter's handler reach the
     * newest adapter.
     */
    private static MobVistaInterstitialAdapter instance; // we need a static instance for using it inside the static InterstitialListener

    private MVInterstitialHandler handler;

    /**
     * Only the listener callbacks change this flag. A new preload does not reset it.
     */
    private boolean loaded = false;

    public MobVistaInterstitialAdapter(AdAdapterListener listener, AdResponse.MediationNetwork model) {
        super(listener, model);
        instance = this;
    }

    @Override
    public synchronized boolean isReady() {
        return handler != null && loaded;
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // If this adapter is the newest, listener callbacks do nothing until another adapter is
        // constructed.
        if (instance == this) instance = null;
        handler = null;
        loaded = false;
    }

    @Override
    public synchronized void loadAd(Activity activity) {
        // The handler is created once, on the first loadAd, and each later call only preloads
        // again.
        if (handler == null) {
            Map<String, Object> props = new HashMap<>();
            // The ad unit id is passed in the property map under the key unit_id.
            props.put("unit_id", getNetwork().adUnitId);
            handler = new MVInterstitialHandler(activity, props);

            handler.setInterstitialListener(listener);
        }

        handler.preload();
    }

    @Override
    public synchronized void showAd(Activity activity) {
        if (!isReady()) {
            onError(new MediationException("Not ready yet"));
        } else {
            handler.show();
        }
    }

    private static final InterstitialListener listener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess() {
            if (instance != null) {
                instance.loaded = true;
                instance.onLoaded();
            }
        }

        @Override
        public void onInterstitialLoadFail(String msg) {
            if (instance != null) {
                instance.loaded = false;
                instance.onError(new MediationException(msg));
            }
        }

        @Override
        public void onInterstitialShowSuccess() {
            if (instance != null) {
                // A shown ad counts as used up, so a new load is needed before showAd succeeds
                // again.
                instance.loaded = false;
                instance.onShown();
            }
        }

        @Override
        public void onInterstitialShowFail(String msg) {
            if (instance != null) {
                instance.loaded = false;
                instance.onError(new MediationException(msg));
            }
        }

        @Override
        public void onInterstitialClosed() {
            if (instance != null) {
                instance.onClosed();
            }
        }

        @Override
        public void onInterstitialAdClick() {
            if (instance != null) {
                instance.onClicked();
            }
        }
    };

}
