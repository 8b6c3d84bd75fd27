/*
 * Shows an ad whose markup is already in the mediation response. The markup goes into a
 * CustomWebView inside a new FrameLayout, loaded is reported straight away, and the layout is
 * attached to the activity. shown is reported when the page finishes loading. A tapped link
 * registers this banner in a static registry and opens AMBrowser with the registry key, so the
 * browser can look the banner up through getInstance. destroy also detaches the view.
 */
package com.braleno.sdk.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.R;
import com.braleno.sdk.adapter.AbstractBannerAdapter;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.ActivityChecks;
import com.braleno.sdk.utils.InstanceRegistry;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.views.CustomWebView;

import java.lang.ref.WeakReference;

public class WebBanner extends AbstractBannerAdapter {
    public static final String TAG = WebBanner.class.getSimpleName();
    private static final InstanceRegistry<Integer, WebBanner> instances = new InstanceRegistry<Integer, WebBanner>();
    /**
     * Static and read again from resources on every showBanner call, so all banners share the
     * latest value.
     */
    private static int bannerHeight;

    private WeakReference<ViewGroup> layoutRef;

    @Override
    public void destroy() {
        super.destroy();
        removeBannerView();
    }

    public WebBanner(AdAdapterListener listener, AdResponse.MediationNetwork mediationNetwork) {
        super(listener, mediationNetwork);
    }

    /**
     * Returns whatever the registry holds for the key that onUrlClicked put into the intent.
     */
    public static WebBanner getInstance(Integer id) {
        Logger.debug(TAG, "Number of instances = " + instances.size());
        return instances.get(id);
    }

    @Override
    public void showBanner(Activity activity, int position) {
        Resources resources = activity.getApplicationContext().getResources();
        bannerHeight = resources.getDimensionPixelSize(R.dimen.banner_height);

        CustomWebView adView = new CustomWebView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        adView.setLayoutParams(params);
        adView.setListener(webListener);
        // The markup is loaded with null as the first argument.
        adView.loadContent(null, getNetwork().creative.markup);

        //init layout
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(adView);
        layoutRef = new WeakReference<ViewGroup>(layout);

        //report this event
        onLoaded();

        ActivityChecks.addBannerView(activity, layout, position);
    }

    @Override
    public void removeBannerView() {
        ViewGroup bannerView = layoutRef == null ? null : layoutRef.get();
        if (bannerView != null && bannerView.getParent() != null) {
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            ViewGroup parentsParent = (ViewGroup) parent.getParent();
            parent.removeView(bannerView);

            // The parent is removed only if it is now empty and has a parent of its own.
            if (parentsParent != null && parent.getChildCount() == 0) {
                parentsParent.removeView(parent);
            }
        }
    }

    private final CustomWebView.WebViewListener webListener = new CustomWebView.WebViewListener() {
        @Override
        public String onUrlClicked(String url) {
            // Requires that showBanner has already set layoutRef and that the layout has not been
            // collected.
            Context context = layoutRef.get().getContext();
            /* create an identifier and store this banner in a map under it */
            Integer identifier = hashCode();
            WebBanner.instances.put(identifier, WebBanner.this);

            Intent intent = new Intent(context, AMBrowser.class);
            intent.putExtra("extra_url", url);
            intent.putExtra(AdFormat.class.getSimpleName(), AdFormat.BANNER);
            // The key is stored under the TAG value, and getInstance can then find this banner
            // with it.
            intent.putExtra(WebBanner.TAG, identifier);
            context.startActivity(intent);
            onClicked();
            return null;
        }

        @Override
        public void onPageLoaded(String url) {
            onShown(); // Notify of ad being shown
        }
    };
}
