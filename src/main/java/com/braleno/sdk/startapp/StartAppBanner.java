/*
 * Shows a StartApp banner as a mediation adapter and maps the banner listener's events onto the
 * base adapter's loaded, shown, error and click reports. showBanner wraps a new Banner in a
 * centred FrameLayout, places it through ActivityChecks at the given position, and keeps only a
 * weak reference to the wrapper. removeBannerView, also run by destroy, detaches that wrapper and
 * removes a parent left empty.
 */
package com.braleno.sdk.startapp;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braleno.sdk.adapter.AbstractBannerAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.AdDisplayException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ActivityChecks;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;

import java.lang.ref.WeakReference;

public class StartAppBanner extends AbstractBannerAdapter {
    /**
     * Weak, so this adapter does not keep the view tree reachable. It refers to the FrameLayout
     * wrapper, not to the Banner itself.
     */
    protected WeakReference<View> bannerView;
    protected final BannerListener bannerListener = new BannerListener() {
        @Override
        public void onReceiveAd(View view) {
            // The banner is already attached when it receives an ad, so loaded and shown are
            // reported together.
            onLoaded();
            onShown();
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            onError(new AdDisplayException("onFailedToReceiveAd"));
        }

        @Override
        public void onClick(View view) {
            onClicked();
        }
    };

    public StartAppBanner(AdAdapterListener adListener, AdResponse.MediationNetwork networkData) {
        super(adListener, networkData);
    }

    @Override
    public void destroy() {
        super.destroy();
        removeBannerView();
    }

    @Override
    public void showBanner(Activity activity, int position) {
        // Each call builds a new banner and replaces the previous weak reference, so showBanner
        // should follow removeBannerView.
        Banner bannerView = new Banner(activity);
        bannerView.setBannerListener(bannerListener);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        FrameLayout container = new FrameLayout(activity);
        container.addView(bannerView, lp);
        this.bannerView = new WeakReference<View>(container);

        ActivityChecks.addBannerView(activity, container, position);
    }

    @Override
    public void removeBannerView() {
        // Does nothing if no banner was shown, the view was collected, or it is no longer
        // attached.
        View bv = bannerView == null ? null : bannerView.get();

        if (bv != null && bv.getParent() != null) {
            ViewGroup parent = (ViewGroup) bv.getParent();
            ViewGroup parentParent = (ViewGroup) parent.getParent();

            parent.removeView(bv);

            // If the wrapper was its parent's only child, the now-empty parent is also removed
            // from its own parent; a parent that still has other children stays.
            if (parentParent != null && parent.getChildCount() == 0) {
                parentParent.removeView(parent);
            }
        }
    }
}
