package com.belvovik.mobileads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of an HTML ad. Links the ad opens go to the listener instead of loading in place.
 */
@SuppressLint("ViewConstructor")
public class AdWebView extends WebView {

    public interface BannerWebViewListener {
        /**
         * A link the ad opened. Returns a URL to load in its place, or null to stay.
         */
        String onUrlClicked(String url);

        void onWebViewLoaded();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, final BannerWebViewListener listener) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String next = listener.onUrlClicked(url);
                if (next != null) {
                    view.loadUrl(next);
                }
                // Returning true keeps the WebView from following the link itself; only a URL the
                // listener returns is loaded.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Called for every finished page, including pages loaded after a click, not only
                // the ad's own HTML.
                listener.onWebViewLoaded();
            }
        });
    }

    /**
     * Relative links in the ad resolve against the ad server.
     */
    public void loadHtml(String html) {
        // The trailing slash makes relative paths such as "img/a.png" resolve under the server
        // address.
        loadDataWithBaseURL(Belvovik.getServerUrl() + "/", html, "text/html", "utf-8", null);
    }
}
