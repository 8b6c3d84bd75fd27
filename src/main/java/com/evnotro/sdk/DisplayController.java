/*
 * Overlay layout holding three ad web views (top, center, bottom) found in the host activity. On
 * attach it wraps those views and registers with AdsManager, which then pushes the shared content
 * state through refreshAll and refreshSlot. Loading content and applying visibility both run on
 * the main thread under the "MAIN_LOCK" lock. The instance name combines the host's component name
 * with a counter, giving each overlay its own key in AdsManager.
 */
package com.evnotro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class DisplayController extends RelativeLayout {
    /**
     * Shared by all instances, so two overlays in one activity get names ending in 1 and 2.
     */
    private static int nextId = 1;

    private AdContentController displayInfo = new AdContentController();
    private AdWebView topView = null;
    private AdWebView bottomView = null;
    private AdWebView centerView = null;
    private String instanceName = "";

    public DisplayController(Context context) {
        super(context);
        initialize(context);
    }

    public DisplayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DisplayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context ctx) {
        // In the layout editor no name is assigned and it stays "".
        if (isInEditMode()) return;

        Activity activity = getHostActivity();
        if (activity != null) {
            instanceName = activity.getComponentName().flattenToString() + nextId++;
        } else {
            instanceName = ctx.getPackageName() + nextId++;
        }
    }

    /**
     * Values are copied into finals before posting, so the runnable uses the slot state at call
     * time; a slot with no current content is skipped.
     */
    private void loadSlot(AdContentController.AdSlot adSlot, AdWebView view) {
        final String content = adSlot.getCurrentContent();
        final String requestId = adSlot.requestId;
        final int slotIndex = adSlot.index;
        // Every slot spans the overlay's width.
        final int width = LayoutParams.MATCH_PARENT;
        final int height = adSlot.height;
        final AdWebView webView = view;

        if (content != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    synchronized ("MAIN_LOCK") {
                        Logger.debugFormat("Loading %s in %s", requestId, instanceName);
                        webView.setWidth(width);
                        webView.setHeight(height);
                        webView.loadContent(content, requestId, slotIndex);

                        updateVisibility();
                    }
                }
            });
        }
    }

    /**
     * Unwraps the ContextWrapper chain until an Activity is found; returns null when the chain has
     * none.
     */
    private Activity getHostActivity() {
        Context target = getContext();

        while (target instanceof ContextWrapper) {
            if (target instanceof Activity) {
                return (Activity) target;
            }

            target = ((ContextWrapper) target).getBaseContext();
        }

        return null;
    }

    String getInstanceName() {
        return instanceName;
    }

    /**
     * Only slots that hold a request id whose request is loaded get content; FindRequest must know
     * each such id, because its result is used without a null check.
     */
    void refreshAll(AdContentController theInfo) {
        displayInfo = theInfo;

        // Load all slots
        if (displayInfo.topBanner.requestId != null) {
            AdsRequest request = AdsManager.get().FindRequest(displayInfo.topBanner.requestId);

            if (request.IsLoaded()) {
                loadSlot(displayInfo.topBanner, topView);
            }
        }

        if (displayInfo.popup.requestId != null) {
            AdsRequest request = AdsManager.get().FindRequest(displayInfo.popup.requestId);

            if (request.IsLoaded()) {
                loadSlot(displayInfo.popup, centerView);
            }
        }

        if (displayInfo.bottomBanner.requestId != null) {
            AdsRequest request = AdsManager.get().FindRequest(displayInfo.bottomBanner.requestId);

            if (request.IsLoaded()) {
                loadSlot(displayInfo.bottomBanner, bottomView);
            }
        }

        updateVisibility();
    }

    /**
     * Top, popup and bottom are checked in that order and only the first matching slot loads; an
     * id in no slot still triggers a visibility update.
     */
    void refreshSlot(AdContentController theInfo, String requestId) {
        displayInfo = theInfo;

        if (requestId.equals(displayInfo.topBanner.requestId)) {
            loadSlot(displayInfo.topBanner, topView);
        } else if (requestId.equals(displayInfo.popup.requestId)) {
            loadSlot(displayInfo.popup, centerView);
        } else if (requestId.equals(displayInfo.bottomBanner.requestId)) {
            loadSlot(displayInfo.bottomBanner, bottomView);
        }

        updateVisibility();
    }

    void runOnMainThread(Runnable r) {
        // Already on the main thread the runnable runs inline; otherwise it is posted to the host
        // activity, and with no host it is dropped.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            Activity activity = getHostActivity();
            if (activity != null) {
                activity.runOnUiThread(r);
            }
        }
    }

    // Updates the visibility of the views.
    void updateVisibility() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized ("MAIN_LOCK") {
                    Logger.debugFormat("Updating visibility in %s", instanceName);
                    // The three views are created in onAttachedToWindow, so this relies on the
                    // overlay having been attached.
                    topView.setVisible(displayInfo.topBanner.visible);
                    centerView.setVisible(displayInfo.popup.visible);
                    bottomView.setVisible(displayInfo.bottomBanner.visible);

                    invalidate();
                    requestLayout();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isInEditMode()) return;

        Activity activity = getHostActivity();
        // The null check keeps the existing wrappers when the overlay is attached again.
        if (activity != null && topView == null) {
            topView = new AdWebView(activity.findViewById(R.id.WebViewTop));
            bottomView = new AdWebView(activity.findViewById(R.id.WebViewBottom));
            centerView = new AdWebView(activity.findViewById(R.id.WebViewCenter));
        }

        // Registration repeats on every attach, replacing this overlay's previous entry under the
        // same name.
        AdsManager.get().RegisterDisplayController(this);
    }
}
