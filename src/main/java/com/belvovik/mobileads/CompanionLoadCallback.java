package com.belvovik.mobileads;

import android.widget.ImageView;

/**
 * Once the companion's image shows on the end card, a tap on it opens the click-through URL.
 */
final class CompanionLoadCallback implements ImageLoader.Callback {
    final VideoAdView videoAdView;
    final String clickUrl;
    final ImageView image;

    CompanionLoadCallback(VideoAdView videoAdView, String clickUrl, ImageView image) {
        this.videoAdView = videoAdView;
        this.clickUrl = clickUrl;
        this.image = image;
    }

    @Override
    public final void onImageLoaded() {
        // Set only once the image shows, so after a failed load the image stays unclickable.
        image.setOnClickListener(new CompanionClickListener(this));
    }
}
