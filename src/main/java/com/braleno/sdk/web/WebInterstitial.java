/*
 * A web interstitial has no loading phase. It is always ready, and loadAd reports loaded at once.
 * showAd registers this adapter in a static registry under its hash code and starts AMActivity
 * with the mediation network and that key. The activity can then get the adapter back through
 * getInstance.
 */
package com.braleno.sdk.web;

import android.app.Activity;
import android.content.Intent;

import com.braleno.sdk.AMActivity;
import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.InstanceRegistry;
import com.braleno.sdk.utils.Logger;

public class WebInterstitial extends AdAdapter {
    public static final String TAG = WebInterstitial.class.getSimpleName();
    private static final InstanceRegistry<Integer, WebInterstitial> instances = new InstanceRegistry<Integer, WebInterstitial>();

    public WebInterstitial(AdAdapterListener listener, AdResponse.MediationNetwork model) {
        super(listener, model);
    }

    /**
     * Returns null for a key that showAd never registered.
     */
    public static WebInterstitial getInstance(Integer identifier) {
        Logger.debug(TAG, "Number of instances = " + instances.size());
        return instances.get(identifier);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void loadAd(Activity activity) {
        //Web ads don't need a loading phase, report as loaded right away.
        onLoaded();
    }

    @Override
    public void showAd(Activity activity) {
        /* create an identifier for this instance, and store it in a map */
        Integer identifier = this.hashCode();
        // put runs on every show. The same adapter always gets the same key, because the key is
        // its own hash code.
        instances.put(identifier, this);

        Intent intent = new Intent(activity, AMActivity.class);
        // The whole mediation network object goes into the intent as an extra, keyed by its
        // class's simple name.
        intent.putExtra(AdResponse.MediationNetwork.class.getSimpleName(), getNetwork());
        intent.putExtra(TAG, identifier);
        activity.startActivity(intent);
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
