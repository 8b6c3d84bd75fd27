package com.belvovik.mobileads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app browser for ad clicks. The ad that opens it registers a listener under its own id and
 * hears when the browser closes or hands a link to another app.
 */
public final class BelvovikBrowser extends Activity {

    static final String EXTRA_URL = "com.belvovik.mobileads.BelvovikBrowser.URL";
    static final String EXTRA_ID = "com.belvovik.mobileads.BelvovikBrowser.ID";
    /**
     * Static and keyed by id. Registering again under the same id replaces the first listener.
     * Entries stay until unregister or until they are found not alive.
     */
    private static final Map<Integer, BrowserListener> listeners = new HashMap<>();

    private WebView webView;
    private int id;

    public interface BrowserListener {
        void onBrowserClosed();

        /**
         * The browser handed a link to another app. Returning true closes the browser.
         */
        default boolean onLeftApplication() {
            return false;
        }

        /**
         * A listener that is no longer alive is dropped instead of being called.
         */
        default boolean isAlive() {
            return true;
        }
    }

    public static void register(BrowserListener listener, int id) {
        listeners.put(id, listener);
    }

    public static void unregister(int id) {
        listeners.remove(id);
    }

    public static boolean canOpenInternally(String url) {
        // Only http and https URLs load in the in-app WebView.
        return URLUtil.isNetworkUrl(url);
    }

    /**
     * True when some app on the device takes the link.
     */
    public static boolean canOpenExternally(String url) {
        // Uses the context set by Belvovik.initialize, which must have run first.
        return url != null && Belvovik.getContext().getPackageManager()
                .resolveActivity(viewIntent(url), 0) != null;
    }

    public static void openExternally(Context context, String url) {
        context.startActivity(viewIntent(url));
    }

    public static void open(Context context, String url, int id) {
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the browser.
        context.startActivity(new Intent(context, BelvovikBrowser.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent viewIntent(String url) {
        // The same flag lets the view intent be started from any context.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private BrowserListener listener() {
        BrowserListener listener = listeners.get(id);
        // A dead listener is removed at its first lookup, so later lookups under this id find
        // nothing.
        if (listener != null && !listener.isAlive()) {
            listeners.remove(id);
            return null;
        }
        return listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the id is 0, and a listener registered under 0 would be used.
        id = getIntent().getIntExtra(EXTRA_ID, 0);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web pages stay here; other links (store, phone, ...) go to the app that takes them.
                if (canOpenInternally(url)) {
                    // Returning false lets the WebView load the page itself.
                    return false;
                }
                if (canOpenExternally(url)) {
                    openExternally(BelvovikBrowser.this, url);
                    BrowserListener listener = listener();
                    // With no listener, the browser stays open behind the other app.
                    if (listener != null && listener.onLeftApplication()) {
                        finish();
                    }
                }
                // Links that no app takes are dropped without loading.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; only from the first page does it close the
        // browser.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is not unregistered here; only unregister or isAlive removes it.
        BrowserListener listener = listener();
        if (listener != null) {
            listener.onBrowserClosed();
        }
        webView.destroy();
    }
}
