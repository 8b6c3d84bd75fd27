/*
 * Stand-in for the StartApp SDK's banner (com.startapp.android.publish.ads.banner.Banner): it
 * loads by itself when it is first attached to a window, filled at once, as a plain coloured strip.
 */
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    private BannerListener listener;
    private boolean loaded;

    public Banner(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded) {
            loaded = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) listener.onReceiveAd(this);
            });
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A banner strip: as wide as it may be, 50dp high.
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthSpec), resolveSize(height, heightSpec));
    }
}
