package com.braleno.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.web.WebBanner;

/**
 * In-app browser for the page behind an ad click (intent extra "extra_url"). A banner's click ends
 * as closed when its browser is left.
 */
public class AMBrowser extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A client of its own keeps followed links in this browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (savedInstanceState == null) {
            webView.loadUrl(getIntent().getStringExtra("extra_url"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; only when none is left does it close the browser.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // Only a real finish of a banner's browser reports the banner closed; a destroy for
        // recreation does not. The banner is found by the id in the intent, or 0.
        if (isFinishing() && getIntent().getSerializableExtra(AdFormat.class.getSimpleName()) == AdFormat.BANNER) {
            WebBanner banner = WebBanner.getInstance(getIntent().getIntExtra(WebBanner.TAG, 0));
            if (banner != null) {
                banner.onClosed();
            }
        }
    }
}
