/*
 * Base for the ad request types: it holds the unit id, a sequential numeric id, status flags and
 * listeners, and runs the download. Download waits for initialization by rescheduling itself every
 * second, then sends the subclass's JSON to the subclass's endpoint, or uses the test requester in
 * test mode. Responses arrive through DownloadListener in OnWWWFinished, which reports a body
 * containing "errorcode" as an error and otherwise updates endpoints and config before calling the
 * subclass's OnDownloadFinished.
 */
package com.evnotro.sdk;

import android.support.annotation.Keep;

import java.util.TimerTask;

import org.json.JSONObject;

@Keep
public abstract class AdsRequest {
    /**
     * Static counter shared by every subclass; each constructor takes the current value and
     * increments it, so the first request gets 1, the next 2.
     */
    protected static int IDS = 1;
    protected JSONObject adUnitData;
    protected Boolean bAvailable = false;
    protected Boolean bLoaded = false;
    protected Boolean bError = false;
    protected Boolean bVisible = false;
    /**
     * Each request owns its own downloaders, each with its own listener routing results back to
     * this request.
     */
    protected AdsWebRequest web = new AdsWebRequest(new DownloadListener());
    protected AdsTestRequest testweb = new AdsTestRequest(new DownloadListener());
    protected ListenerDispatcher eventDispatcher = new ListenerDispatcher();
    protected String adUnitId;
    protected int myId;

    AdsRequest(String adUnitId) {
        this.adUnitId = adUnitId;
        myId = IDS++;
    }

    public void AddEventListener(RequestEventListener eventListener) {
        eventDispatcher.addListener(eventListener);
    }

    abstract void DisplayClosed();

    abstract void DisplayLoaded(int contentIndex);

    abstract void DisplayUnloaded();

    void Download() {
        if (AdsManager.InitFinished() == false) {
            Logger.debug("Ad Request Download: Initialization is not finished. Delaying.");
            // Retries after 1000 ms until initialization finishes, with no limit on attempts.
            SdkUtils.scheduler.schedule(new TimerTask() {
                @Override
                public void run() {
                    Download();
                }
            }, 1000);
        } else if (web.busy || testweb.downloading) {
            Logger.info("Already downloading unit id: " + adUnitId);
        } else {
            // Flags and old data are reset before sending, so IsAvailable reads false until a new
            // download completes.
            bAvailable = false;
            bLoaded = false;
            bError = false;
            adUnitData = null;

            if (!AdsManager.IsTestMode()) {
                web.send(GetEndpoint(), SdkUtils.stringToBytes(GetRequestJson().toString()));
            } else {
                testweb.requestAd(GetEndpoint());
            }
        }
    }

    abstract JSONObject GetDisplayContent();

    protected abstract AdEndpoints.Endpoint GetEndpoint();

    abstract String GetRequestId();

    protected abstract JSONObject GetRequestJson();

    public String GetUnitId() {
        return adUnitId;
    }

    public abstract void Hide();

    public boolean IsAvailable() {
        return bAvailable;
    }

    boolean IsLoaded() {
        return bLoaded;
    }

    public boolean IsVisible() {
        return bVisible;
    }

    public abstract void Load();

    protected abstract void OnDownloadFinished();

    /**
     * Network failures are only logged; listeners are not notified.
     */
    void OnWWWError() {
        Logger.error("Can not retrieve information for request: " + adUnitId);
    }

    void OnWWWFinished(byte[] data) {
        try {
            // Any parse error, or a missing "message" key in an error body, lands in the catch and
            // reaches listeners as an error.
            adUnitData = new JSONObject(SdkUtils.bytesToString(data));

            if (adUnitData.has("errorcode")) {
                Logger.error("Error downloading ad: " + adUnitData.toString());
                eventDispatcher.notifyError(this, adUnitData.getString("message"));
            } else {
                // Endpoints and config are applied before the subclass handler runs, so it sees
                // the updated values.
                AdEndpoints.updateEndpoints(adUnitData);
                AdConfig.applyConfig(adUnitData);
                OnDownloadFinished();
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
            eventDispatcher.notifyError(this, e.getMessage());
        }
    }

    public void RemoveEventListener(RequestEventListener eventListener) {
        eventDispatcher.removeListener(eventListener);
    }

    public abstract void Show();

    abstract void VisibilityChanged(Boolean newState);

    private class DownloadListener implements AdsWebRequest.ResponseCallback {

        @Override
        public void onFailure() {
            OnWWWError();
        }

        @Override
        public void onSuccess(byte[] responseData) {
            OnWWWFinished(responseData);
        }

    }
}
