/*
 * Handles a click on a companion ad by taking the view and click-through URL from its
 * CompanionLoadCallback. The URL goes to the in-app browser when it can take it, otherwise to an
 * outside app, and the view's listener hears onRedirect either way. A URL that neither can open
 * does nothing.
 */
package com.belvovik.mobileads;

import android.view.View;

final class CompanionClickListener implements View.OnClickListener {
    final CompanionLoadCallback loadCallback;

    CompanionClickListener(CompanionLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public final void onClick(View v) {
        VideoAdView videoAdView = loadCallback.videoAdView;
        String clickThroughUrl = loadCallback.clickUrl;
        if (BelvovikBrowser.canOpenInternally(clickThroughUrl)) {
            if (videoAdView.listener != null) {
                videoAdView.listener.onRedirect();
            }
            // Registering under the view's callback id lets a later browser close reach the view's
            // browserListener.
            BelvovikBrowser.register(videoAdView.browserListener, videoAdView.callbackId);
            BelvovikBrowser.open(videoAdView.getContext(), clickThroughUrl, videoAdView.callbackId);

        } else if (BelvovikBrowser.canOpenExternally(clickThroughUrl)) {
            BelvovikBrowser.openExternally(videoAdView.getContext(), clickThroughUrl);
            if (videoAdView.listener != null) {
                videoAdView.listener.onRedirect();
            }
        }
    }
}
