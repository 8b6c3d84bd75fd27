package com.braleno.sdk.adapter;

import android.app.Activity;

/**
 * Additional interface for managing mediated banner views.
 */
public interface BannerAdapter extends Destroyable {
    void removeBannerView();

    /**
     * Places the banner in the activity at bannerPosition; removeBannerView() takes it out again.
     */
    void showBanner(Activity activity, int bannerPosition);
}
