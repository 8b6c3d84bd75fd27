/*
 * Stand-in for the InMobi SDK's banner (com.inmobi.ads.InMobiBanner): each load() is filled at
 * once, as a plain coloured strip.
 */
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends View {

    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiBanner banner);

        void onAdDismissed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onUserLeftApplication(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    }

    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The stand-in never refreshes by itself, so this changes nothing.
     */
    public void setEnableAutoRefresh(boolean enabled) {
    }

    /**
     * Never reports onAdLoadFailed, unlike the real banner, which can fail to fill.
     */
    public void load() {
        final BannerAdListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onAdLoadSucceeded(this));
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A banner strip: as wide as it may be, 50dp high.
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthSpec), resolveSize(height, heightSpec));
    }
}
