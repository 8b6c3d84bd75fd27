/*
 * Wraps an InMobi banner as an AbstractBannerAdapter. showBanner builds the banner, puts it
 * centred in a new FrameLayout, attaches that container to the activity and only then starts a
 * single load. The InMobi callbacks go to bannerListener, which turns them into the base adapter's
 * loaded, shown, error, closed and clicked events. removeBannerView takes the container back out
 * through a weak reference, so the adapter does not keep the view alive itself.
 */
package com.braleno.sdk.inmobi;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braleno.sdk.R;
import com.braleno.sdk.adapter.AbstractBannerAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.AdDisplayException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ActivityChecks;
import com.braleno.sdk.utils.PermissionUtil;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InMobiBannerAdapter extends AbstractBannerAdapter {
    /**
     * Set by each showBanner call and read by removeBannerView. It is null before the first
     * showBanner, and the referent can be cleared once the view hierarchy drops the container.
     */
    protected WeakReference<View> layoutRef;
    private static final String TAG = InMobiBannerAdapter.class.getSimpleName();
    /**
     * Static; the screen width is read anew for every banner, the height only while still zero.
     */
    private static int screenWidth, bannerHeight;

    private InMobiBanner banner;

    public InMobiBannerAdapter(AdAdapterListener listener, AdResponse.MediationNetwork mediationNetwork) {
        super(listener, mediationNetwork);
    }

    @Override
    public void destroy() {
        super.destroy();
        banner = null;
        bannerListener = null;
    }

    @Override
    public void showBanner(Activity activity, int bannerPosition) {
        screenWidth = PermissionUtil.getScreenSize(activity).x;
        if (bannerHeight == 0) {
            bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        }

        // The ad unit id must be a decimal number that fits in a long. Any other value throws
        // NumberFormatException here, before a view is created or attached.
        banner = new InMobiBanner(activity, Long.parseLong(getNetwork().adUnitId));
        banner.setListener(bannerListener);
        // With auto refresh off, each showBanner call leads to exactly one load request.
        banner.setEnableAutoRefresh(false);

        // The banner gets an exact pixel size, for example 1080 wide by the banner_height
        // dimension, rather than wrapping its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, bannerHeight);
        params.gravity = Gravity.CENTER;

        FrameLayout container = new FrameLayout(activity);
        container.addView(banner, params);

        layoutRef = new WeakReference<View>(container);

        // The container is attached before load() runs, so the banner is already in the layout
        // when the success callback reports it as shown.
        ActivityChecks.addBannerView(activity, container, bannerPosition);

        banner.load();
    }

    @Override
    public void removeBannerView() {
        // Nothing happens if showBanner never ran, if the container has been collected, or if it
        // is not attached.
        View bannerView = layoutRef == null ? null : layoutRef.get();
        if (bannerView != null && bannerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            ViewGroup parentsParent = (ViewGroup) parent.getParent();
            parent.removeView(bannerView);

            // The parent is dropped only when this banner was its last child and it is attached
            // somewhere itself. A parent shared with other views is left in place.
            if (parentsParent != null && parent.getChildCount() == 0) {
                parentsParent.removeView(parent);
            }
        }
    }

    private InMobiBanner.BannerAdListener bannerListener = new InMobiBanner.BannerAdListener() {
        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
            // The view is already on screen, so a successful load is reported as both loaded and
            // shown.
            onLoaded();
            onShown();
        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            onError(new AdDisplayException(inMobiAdRequestStatus.getMessage()));
        }

        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            onClosed();
        }

        @Override
        public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            // Leaving the application is the only callback that counts as a click.
            onClicked();
        }

        @Override
        public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

        }
    };
}
