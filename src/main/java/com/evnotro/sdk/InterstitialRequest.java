/*
 * Manages one interstitial ad unit from fetch to close. Load triggers Download when data is
 * missing or more than a minute old, and OnDownloadFinished reads the close delay and hourly cap
 * from the response before asking AdsManager to load the display. Show displays at once if loaded
 * and fresh; otherwise it marks a pending show that DisplayLoaded completes. VisibilityChanged
 * counts impressions, fires tracking and may schedule an auto-close, which ends in DisplayClosed.
 * All public entry points lock on the interned "MAIN_LOCK" string, so they share one lock with the
 * sibling request classes.
 */
package com.evnotro.sdk;

import java.util.TimerTask;

import org.json.JSONObject;

class InterstitialRequest extends AdsRequest {
    /**
     * Set when Show finds the ad unloaded or expired; DisplayLoaded clears it and shows, so the
     * request is not lost while loading.
     */
    private boolean showPending = false;
    /**
     * Ensures one impression and one tracking call per show; cleared when the ad becomes
     * invisible.
     */
    private boolean trackingSent = false;
    /**
     * Most impressions allowed per one-hour window, read from the config; 0 disables the cap.
     */
    private int cap;

    /**
     * Stays 0 until the first download finishes, so isExpired reports true before any data
     * arrives.
     */
    private long expiresAt;
    private long windowStart;
    private int impressionCount;

    /**
     * Seconds until auto-close, or 0 for close-by-button only; consumed by the first visible show
     * after a download.
     */
    private int closeDelaySeconds = 0;
    private TimerTask closeTask;

    InterstitialRequest(final String adUnitId) {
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
        // Closed before its auto-close came: that timer must not close a later show.
        if (closeTask != null) closeTask.cancel();

        AdsManager.get().ChangeVisibility(GetRequestId(), false);

        eventDispatcher.notifyAdClosed(this);
    }

    @Override
    protected void DisplayLoaded(int contentIndex) {
        Boolean wasNotLoaded = !this.bLoaded;

        bLoaded = true;

        if (showPending) {
            showPending = false;
            // Clearing the flag first means a later reload does not show the ad again on its own.
            showIfUnderCap();
        }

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
        return AdEndpoints.interstitialEndpoint;
    }

    @Override
    String GetRequestId() {
        return "I-" + myId;
    }

    @Override
    protected JSONObject GetRequestJson() {
        try {
            JSONObject json = AdConfig.interstitialPayload.build();

            json.put("ad_unit_id", adUnitId);

            return json;
        } catch (Exception e) {
            Logger.error("GetInterstitialRequestJSon: " + e.getMessage());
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
            // Refetch when there is no data or it is over a minute old, then load the display if
            // needed; an already loaded ad just re-notifies the caller.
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

        try {
            // Downloaded data counts as fresh for 60 seconds; after that Load and Show refetch.
            expiresAt = System.currentTimeMillis() + 60 * 1000;

            String dismissSecondsStr = adUnitData
                    .getJSONObject("ads")
                    .getJSONObject("config")
                    .getString("close_method");

            // "button" means no timer; any other value is parsed as seconds, so "5" gives a 5000
            // ms auto-close, and a non-numeric value throws into the catch.
            if (dismissSecondsStr.equals("button")) {
                closeDelaySeconds = 0;
            } else {
                closeDelaySeconds = Integer.parseInt(dismissSecondsStr);
            }

            cap = adUnitData
                    .getJSONObject("ads")
                    .getJSONObject("config")
                    .getInt("cap");

            // Reached only if both config fields parse; on failure the ad is not marked available
            // and no load is started.
            bAvailable = true;
            eventDispatcher.notifyAdAvailable(this);

            AdsManager.get().LoadRequest(this);

        } catch (Exception e) {
            Logger.error("Interstitial:DownloadFinished: " + e.getMessage());
        }
    }

    @Override
    public void Show() {
        synchronized ("MAIN_LOCK") {
            // Not loaded, or data past its minute: queue the show and go through Load instead.
            if (bLoaded && !isExpired()) {
                showIfUnderCap();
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
                    recordImpression();
                    // Set before the tracking lookup, so a malformed tracking entry still counts
                    // as sent and is not retried during this show.
                    trackingSent = true;

                    Tracker.track(
                            adUnitData.getJSONObject("ads")
                                    .getJSONArray("items")
                                    .getJSONObject(0).getString("tracking")
                    );

                } catch (Exception e) {
                    Logger.error("VisibilityChanged: " + e.getMessage());
                }
            }

            if (closeDelaySeconds > 0) {
                SdkUtils.scheduler.schedule(closeTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized ("MAIN_LOCK") {
                            Logger.info("Autoclosing unit id: " + adUnitId);
                            DisplayClosed();
                        }
                    }
                }, closeDelaySeconds * 1000);

                // Zeroed so the timer is scheduled only once per download; a later show keeps the
                // ad until the button closes it.
                closeDelaySeconds = 0;
            }

        } else {

            if (trackingSent) {
                // After a shown ad hides, marking it unloaded forces the next Show to load fresh
                // content.
                bLoaded = false;
                trackingSent = false;
            }
        }
    }

    void recordImpression() {
        // With windowStart at 0 the first impression always opens a new window with count 1; later
        // ones within an hour increment it.
        long elapsed = System.currentTimeMillis() - windowStart;
        if (elapsed > 60 * 60 * 1000) { // 1h
            windowStart = System.currentTimeMillis();
            impressionCount = 1;
        } else {
            impressionCount++;
        }
    }

    void showIfUnderCap() {
        // the cap only applies within the current one-hour window
        boolean inWindow = System.currentTimeMillis() - windowStart <= 60 * 60 * 1000;
        // Example: cap 3, window opened 10 minutes ago, count 3, so the ad is refused and reported
        // as closed; after the hour passes, inWindow is false and it shows.
        if (cap != 0 && inWindow && impressionCount >= cap) {
            Logger.info("Cap reached for unit id " + adUnitId);
            eventDispatcher.notifyAdClosed(this);
        } else {
            AdsManager.get().ChangeVisibility(GetRequestId(), true);
        }
    }
}
