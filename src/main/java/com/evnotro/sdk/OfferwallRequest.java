/*
 * Manages one offerwall ad unit's lifecycle. Load refetches when data is missing or more than a
 * minute old, and OnDownloadFinished marks it available and asks AdsManager to load the display.
 * Show displays a loaded, fresh ad, or sets a pending flag that DisplayLoaded acts on once loading
 * completes. VisibilityChanged sends tracking once per show and marks the ad unloaded after it
 * hides, so each show uses new content.
 */
package com.evnotro.sdk;

import org.json.JSONObject;

class OfferwallRequest extends AdsRequest {
    /**
     * Set when Show must wait for a load; DisplayLoaded shows the ad while it stays set.
     */
    private Boolean showPending = false;
    /**
     * Guards against tracking twice while the ad remains visible.
     */
    private Boolean trackingSent = false;

    /**
     * 0 until the first download, so the request counts as expired before then.
     */
    private long expiresAt;

    OfferwallRequest(final String adUnitId) {
        super(adUnitId);
    }

    boolean isExpired() {
        boolean expired = (expiresAt - System.currentTimeMillis()) < 0;

        if (expired) Logger.debug("Expired request: " + GetRequestId());

        return expired;
    }

    @Override
    void DisplayClosed() {
        showPending = false;
        AdsManager.get().ChangeVisibility(GetRequestId(), false);
        eventDispatcher.notifyAdClosed(this);
    }

    @Override
    protected void DisplayLoaded(int contentIndex) {
        Boolean wasNotLoaded = !this.bLoaded;

        bLoaded = true;

        // The flag is not cleared here; only DisplayClosed resets it.
        if (showPending) AdsManager.get().ChangeVisibility(GetRequestId(), true);
        // notify only on the first load
        if (wasNotLoaded) eventDispatcher.notifyAdLoaded(this);
    }

    @Override
    protected void DisplayUnloaded() {
        bLoaded = false;
    }

    @Override
    JSONObject GetDisplayContent() {
        return adUnitData;
    }

    @Override
    protected AdEndpoints.Endpoint GetEndpoint() {
        return AdEndpoints.offerwallEndpoint;
    }

    @Override
    String GetRequestId() {
        return "M-O-" + myId;
    }

    @Override
    protected JSONObject GetRequestJson() {
        try {
            JSONObject offerwallReq = AdConfig.offerwallPayload.build();

            offerwallReq.put("ad_unit_id", adUnitId);

            return offerwallReq;
        } catch (Exception e) {
            Logger.error("GetOfferwallRequestJSon: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void Hide() {
        synchronized ("MAIN_LOCK") {
            Logger.error("Hide won't work here. Must wait for the user to close the ad.");
            eventDispatcher.notifyError(this,
                    "Hide won't work here. Must wait for the user to close the ad.");
        }
    }

    @Override
    public void Load() {
        synchronized ("MAIN_LOCK") {
            // Refetch when unavailable or stale, load the display if not yet loaded, and re-notify
            // if already loaded.
            if (!bAvailable || isExpired())
                Download();

            if (bAvailable && !bLoaded)
                AdsManager.get().LoadRequest(this);

            if (bLoaded)
                eventDispatcher.notifyAdLoaded(this);
        }
    }

    @Override
    protected void OnDownloadFinished() {
        // Fresh for 60 seconds from download completion.
        expiresAt = System.currentTimeMillis() + 60 * 1000;

        bAvailable = true;
        eventDispatcher.notifyAdAvailable(this);
        AdsManager.get().LoadRequest(this);
    }

    @Override
    public void Show() {
        synchronized ("MAIN_LOCK") {
            // Otherwise queue the show and load first.
            if (bLoaded && !isExpired()) {
                AdsManager.get().ChangeVisibility(GetRequestId(), true);
            } else {
                showPending = true;
                Load();
            }
        }
    }

    @Override
    protected void VisibilityChanged(Boolean visible) {
        bVisible = visible;

        if (bVisible) {
            if (!trackingSent) {
                try {
                    AdsManager.get().ChangeVisibility(GetRequestId(), true);
                    Tracker.track(
                            adUnitData.getJSONObject("ads").getJSONArray("items")
                                    .getJSONObject(0).getString("tracking"));
                    // Set only after tracking succeeds, so a failure is retried on the next
                    // visible change.
                    trackingSent = true;
                } catch (Exception e) {
                    Logger.error("VisibilityChanged: " + e.getMessage());
                }
            }
        } else {
            if (trackingSent) {
                // Hiding after a tracked show forces a reload before the next Show.
                bLoaded = false;
                trackingSent = false;
            }
        }
    }
}
