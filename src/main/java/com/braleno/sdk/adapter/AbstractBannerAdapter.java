/*
 * Base for mediated banners. It passes the listener and network to AdAdapterBase and adds no
 * behaviour of its own.
 */
package com.braleno.sdk.adapter;

import com.braleno.sdk.models.AdResponse;

/**
 * A mediated banner of one network.
 */
public abstract class AbstractBannerAdapter extends AdAdapterBase implements BannerAdapter {

    public AbstractBannerAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }
}
