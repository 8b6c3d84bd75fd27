package com.evnotro.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class AdWebView {
    private Boolean loaded = false;
    private Boolean pendingShow = false;
    private View container;
    private WebView webView;
    private String currentContent;
    private String currentRequestId;
    /**
     * Set by onReceivedError. It forces the next loadContent to reload even for identical content.
     */
    Boolean loadError = false;
    /**
     * Passed back to AdsManager with each DisplayLoaded report.
     */
    private int contentIndex;
    
    AdWebView(WebView view) {
        // The WebView serves as its own container, so visibility changes act on the WebView
        // itself.
        bindViews(view, view);
    }
    
    private void bindViews(WebView wv, View container) {
        this.webView = wv;
        this.container = container;
        
        // Creatives may run JavaScript but cannot reach files through file URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(new AdWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * Loading an empty page still fires onPageFinished, which returns early because currentContent
     * is "".
     */
    private void clearContent() {
        currentContent = "";
        loaded = false;
        webView.loadData("", "text/html", null);
        
        AdsManager.get().FindRequest(currentRequestId).DisplayUnloaded();
    }
    
    /**
     * Only acts on a real change, so repeated hides do not unload twice. pendingShow is cleared
     * either way.
     */
    private void applyVisibility(Boolean visible) {
        if(visible != isVisible()) {
            if(visible)
                container.setVisibility(View.VISIBLE);
            else {
                container.setVisibility(View.INVISIBLE);
                clearContent();
            }
            if(currentRequestId != null)
                AdsManager.get().FindRequest(currentRequestId).VisibilityChanged(visible);
        }
        pendingShow = false;
    }
    
    private class AdWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Skips the blank page loaded by clearContent, and pages after an error, where
            // currentContent is null.
            if (currentContent == null || currentContent.equals(""))
                return;
            
            synchronized ("MAIN_LOCK") {
                Logger.debug("Content load finished: " + currentRequestId);
                loaded = true;
                AdsManager.get().FindRequest(currentRequestId).DisplayLoaded(contentIndex);
                
                // A show was requested through setVisible while the page was still loading.
                if (pendingShow) {
                    applyVisibility(true);
                    pendingShow = false;
                }
            }
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            synchronized ("MAIN_LOCK") {
                loadError = true;
                currentContent = null;
                Logger.errorFormat("Error Loading Content %s: (%d) %s", currentRequestId, errorCode, description);
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String adUrl) {
            synchronized ("MAIN_LOCK") {
            	if("ads://close".equals(adUrl)){
            	    onCloseClicked();
                }else if (adUrl != null && !adUrl.equals("ads://")) {
                    Logger.debugFormat("About to open browser %s: %s", currentRequestId, adUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector lets the system resolve the intent only
                    // by action, category and data.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    webView.getContext().startActivity(intent);
                }
            }
            return true;
        }
    }
    
    Boolean isVisible() {
        return container.getVisibility() == View.VISIBLE;
    }
    
    /**
     * The WebView's layout params must be RelativeLayout.LayoutParams, or the cast throws.
     */
    void setHeight(int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        lp.height = height;
        webView.setLayoutParams(lp);
    }
    
    void setWidth(int width) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        lp.width = width;
        webView.setLayoutParams(lp);
    }
    
    /**
     * A show before loading finishes is deferred until onPageFinished. A hide always applies at
     * once.
     */
    void setVisible(Boolean visible) {
        if(visible && !loaded)
            pendingShow = true;
        else
            applyVisibility(visible);
    }
    
    void loadContent(String content, String requestId, int contentIndex) {
        if(content == null || requestId == null)
	        return;
	        
        this.contentIndex = contentIndex;
        
        // When request, content and error state all match, nothing reloads, and the existing page
        // is just reported again under the new contentIndex.
        if(!requestId.equals(currentRequestId) || !content.equals(currentContent) || loadError) {
            // The previous request is told it lost the view only if its page had finished loading.
            if(loaded && !currentRequestId.equals(requestId)) {
                Logger.debugFormat("About to notify unload for %s", currentRequestId);
                AdsManager.get().FindRequest(currentRequestId).DisplayUnloaded();
            }

            loaded = false;
            loadError = false;
            currentRequestId = requestId;
    
            Logger.debugFormat("About to load content %s: %s", requestId, content);
            webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", null, null);
            currentContent = content;
        } else if (loaded) {
            AdsManager.get().FindRequest(currentRequestId).DisplayLoaded(contentIndex);
        }
    }
    
    private void onCloseClicked() {
    	synchronized ("MAIN_LOCK"){
            Logger.debug("JS Close click");
    	    AdsManager.get().FindRequest(currentRequestId).DisplayClosed();
        }
    }
}
