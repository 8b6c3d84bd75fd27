package com.braleno.sdk.adapter;

import android.app.Activity;

/**
 * Additional interface for managing mediated banner views.
 */
public interface BannerAdapter extends Destroyable {
    void detach();

    /**
     * Places the banner in the activity at bannerPosition; detach() takes it out again.
     */
    void attach(Activity activity, int bannerPosition);
}
