package com.braleno.sdk.applovin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.braleno.sdk.adapter.AbstractBannerAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ActivityChecks;

import java.lang.ref.WeakReference;

/**
 * The banner view is held weakly, so a view discarded with its layout is rebuilt on the next
 * showBanner().
 */
public class AppLovinBannerAdapter extends AbstractBannerAdapter {

    /**
     * get() may return null at any time once nothing else holds the view.
     */
    private WeakReference<View> bannerView;
    private AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd appLovinAd) {
            onLoaded();
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            onError(new MediationException("Error code: " + errorCode));
        }
    };
    private AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd appLovinAd) {
            onShown();
        }

        @Override
        public void adHidden(AppLovinAd appLovinAd) {

        }
    };
    private AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd appLovinAd) {
            onClicked();
        }
    };
    private AppLovinAdViewEventListener viewEventListener = new AppLovinAdViewEventListener() {
        @Override
        public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

        }

        @Override
        public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
            // Closing the banner's fullscreen state is what this adapter reports as closed.
            onClosed();
        }

        @Override
        public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {

        }

        @Override
        public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {

        }
    };

    public AppLovinBannerAdapter(AdAdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void showBanner(Activity activity, int position) {
        // An existing view is reused and placed anew. A new one is built only on the first
        // showBanner() or after the old one was collected.
        View adView = bannerView == null ? null : bannerView.get();

        if (adView == null) {
            adView = new AppLovinAdView(AppLovinAdSize.BANNER, activity);
            ((AppLovinAdView) adView).setAdLoadListener(loadListener);
            ((AppLovinAdView) adView).setAdDisplayListener(displayListener);
            ((AppLovinAdView) adView).setAdClickListener(clickListener);
            ((AppLovinAdView) adView).setAdViewEventListener(viewEventListener);

            // The view is placed before the weak reference is taken, so the layout holds it
            // strongly.
            ActivityChecks.addBannerView(activity, adView, position);
            bannerView = new WeakReference<>(adView);
        } else {
            // Taken out of any earlier layout, then placed in this activity's.
            removeBannerView();
            ActivityChecks.addBannerView(activity, adView, position);
        }

        // Every showBanner() requests a fresh ad, even when the view is reused.
        if (adView instanceof AppLovinAdView)
            ((AppLovinAdView) adView).loadNextAd();
    }

    @Override
    public void removeBannerView() {
        View adView = bannerView == null ? null : bannerView.get();

        // Only a view that still has a parent is removed. The weak reference is kept, so a later
        // showBanner() can reuse the view.
        if (adView != null && adView.getParent() != null) {
            ViewGroup root = (ViewGroup) adView.getParent();
            root.removeView(adView);
            ViewGroup parent = (ViewGroup) root.getParent();

            // If removing the banner empties its container, the container is taken out of its own
            // parent too.
            if (parent != null && root.getChildCount() == 0)
                parent.removeView(root);
        }
    }

    @Override
    public void destroy() {
        // Destroy the banner view if it is still alive
        View adView = bannerView == null ? null : bannerView.get();
        // The view is not removed from the layout here; removeBannerView() does that.
        if (adView instanceof AppLovinAdView)
            ((AppLovinAdView) adView).destroy();

        // Drop all other references
        super.destroy();
    }
}
