package com.belvovik.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view that shows banners of one zone. It is resumed while it is attached to a window and paused
 * otherwise.
 */
public abstract class BaseBannerView extends FrameLayout {

    protected String adZoneId;

    public BaseBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void show();

    protected abstract void pause();

    protected abstract void resume();

    public abstract boolean isDestroyed();

    public void setAdZoneId(String adZoneId) {
        this.adZoneId = adZoneId;
    }

    /**
     * Removes the ad from the view.
     */
    public void destroy() {
        // Only the child views are removed; the zone id stays as it is.
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After super, so subclasses resume with the view already attached.
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Before super, so subclasses pause while the view is still attached.
        pause();
        super.onDetachedFromWindow();
    }
}
