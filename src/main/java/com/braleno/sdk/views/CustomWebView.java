package com.braleno.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for ad markup: tells its listener when the page has loaded and when a link is clicked.
 */
public class CustomWebView extends WebView {

    public interface WebViewListener {
        /**
         * Returns the URL to open here instead, or null when the click was handled.
         */
        String onUrlClicked(String url);

        void onPageLoaded(String url);
    }

    private WebViewListener listener;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scripts in the ad markup run.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Without a listener, the link opens in this view itself.
                String next = listener == null ? url : listener.onUrlClicked(url);
                if (next != null) {
                    view.loadUrl(next);
                }
                // Always true, so the WebView never navigates on its own; only the loadUrl above
                // moves it.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Loads that finish before setListener go unreported.
                if (listener != null) {
                    listener.onPageLoaded(url);
                }
            }
        });
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the markup; relative links resolve against baseUrl, which may be null.
     */
    public void loadContent(String baseUrl, String markup) {
        // Markup is read as UTF-8 text/html. No history URL is given.
        loadDataWithBaseURL(baseUrl, markup, "text/html", "utf-8", null);
    }
}
