/*
 * Process-wide singleton that ties ad requests to the on-screen overlays showing them. The first
 * Init builds the instance (lifecycle tracking, config, endpoints, an overlay in the activity);
 * later Init calls only add an overlay to the new activity. The Create*Request factories return
 * the request already known for a unit id or build one of the asked type, registering it by
 * request id. Overlays register themselves by instance name, and LoadRequest, RotateDisplay and
 * UpdateAdsVisibility push the shared displayInfo state to each live overlay. Public entry points
 * lock on the "MAIN_LOCK" literal; string literals are interned, so this is the same lock object
 * other classes use with that literal.
 */
package com.evnotro.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.widget.RelativeLayout.LayoutParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Keep
public class AdsManager {
    /**
     * Assigned inside the constructor, so it stays null until an Init with a non-null activity;
     * the Create*Request methods dereference it and need Init to have run first.
     */
    private static AdsManager instance = null;
    /**
     * Key from the first successful Init; later Init calls are compared against it.
     */
    static String ApiKey;
    private static Boolean bTestMode = false;

    /**
     * Keyed by DisplayController instance name; cleared references stay in the map until
     * PurgeNullControllers removes them.
     */
    private HashMap<String, WeakReference<DisplayController>> controllers = new HashMap<String, WeakReference<DisplayController>>();
    /**
     * Keyed by request id, for example "B-3" for a banner.
     */
    private HashMap<String, AdsRequest> requests = new HashMap<String, AdsRequest>();
    private Context applicationContext;
    /**
     * Single slot and content state shared by reference with every overlay on refresh.
     */
    private AdContentController displayInfo;

    static {
        Logger.debug("Build configuration is: " + SdkUtils.getBuildType());
    }

    /**
     * instance is set before the remaining steps run.
     */
    private AdsManager(Activity ctx, String alternativeUrl) {
        instance = this;
        this.applicationContext = ctx.getApplicationContext();
        ctx.getApplication().registerActivityLifecycleCallbacks(new ActivityTracker(ctx));
        displayInfo = new AdContentController();

        // alternativeUrl is "" when the two-argument Init is used.
        AdConfig.initializer.initialize(ctx.getApplicationContext(), alternativeUrl);
        AdEndpoints.init(ctx);
        CreateDisplayController(ctx);
        // In test mode startup tracking is skipped.
        if (!bTestMode)
            Tracker.trackStartup(ctx.getApplicationContext());
    }

    public static AdsRequest CreateBannerRequest(String adUnitId) {
        AdsRequest res = null;

        // Interned literal, so this block excludes every other block locking on "MAIN_LOCK", such
        // as those in BannerRequest and DisplayController.
        synchronized ("MAIN_LOCK") {
            res = instance.FindOrCreateRequest(adUnitId, RequestType.BANNER);
        }

        return res;
    }

    private void CreateDisplayController(Activity ctx) {
        // An overlay is added only if the layout has none with this id; the inflated
        // DisplayController registers itself with this manager once attached to the window.
        DisplayController controller = ctx.findViewById(R.id.displaycontroller);
        if (controller == null) {
            LayoutInflater inflater = ctx.getLayoutInflater();
            DisplayController view = (DisplayController) inflater.inflate(R.layout.kads_overlay, null);
            ctx.addContentView(view, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public static AdsRequest CreateInterstitialRequest(String adUnitId) {
        AdsRequest res = null;

        synchronized ("MAIN_LOCK") {
            res = instance.FindOrCreateRequest(adUnitId, RequestType.INTERSTITIAL);
        }

        return res;
    }

    public static AdsRequest CreateOfferwallRequest(String adUnitId) {
        AdsRequest res = null;

        synchronized ("MAIN_LOCK") {
            res = instance.FindOrCreateRequest(adUnitId, RequestType.OFFERWALL);
        }

        return res;
    }

    public static AdsRequest CreateSuggestedAppsRequest(String adUnitId) {
        AdsRequest res = null;

        synchronized ("MAIN_LOCK") {
            res = instance.FindOrCreateRequest(adUnitId, RequestType.SUGGESTED_APPS);
        }

        return res;
    }

    /**
     * Runs the visitor on each live controller and counts cleared ones; purging starts only above
     * the threshold, so 21 cleared entries trigger it and 20 do not.
     */
    private void DCIterate(ControllerVisitor visitor) {
        DisplayController dc;
        WeakReference<DisplayController> wr;
        int nullControllers = 0;

        for (Iterator<WeakReference<DisplayController>> listIter = controllers.values().iterator(); listIter.hasNext(); ) {
            wr = listIter.next();
            dc = wr.get();

            if (dc != null) {
                visitor.apply(dc);
            } else {
                nullControllers++;
            }
        }
        // There is a threshold to avoid doing this often
        if (nullControllers > 20)
            PurgeNullControllers();
    }

    /**
     * Scans every request; type is ignored when a request for the unit id already exists, so
     * asking for a banner with an id already used by an interstitial returns the interstitial. If
     * several share the id, the last one in HashMap iteration order wins.
     */
    private AdsRequest FindOrCreateRequest(String adUnitId, RequestType type) {
        AdsRequest res = null;

        for (AdsRequest r : requests.values()) {
            res = r.GetUnitId().equals(adUnitId) ? r : res;
        }

        if (res == null) {
            switch (type) {
                case BANNER:
                    res = new BannerRequest(adUnitId);
                    break;
                case INTERSTITIAL:
                    res = new InterstitialRequest(adUnitId);
                    break;
                case OFFERWALL:
                    res = new OfferwallRequest(adUnitId);
                    break;
                case SUGGESTED_APPS:
                    res = new SuggestedAppsRequest(adUnitId);
                    break;
            }
        }

        if (res != null) {
            // A found request is put back under its own id, which leaves the map unchanged.
            requests.put(res.GetRequestId(), res);
        }

        return res;
    }

    /**
     * Delegates with an empty alternative URL.
     */
    public static void Init(String apiToken, Activity ctx) {
        Init(apiToken, ctx, "");
    }

    public static void Init(String apiToken, Activity ctx, String alternativeUrl) {
        synchronized ("MAIN_LOCK") {
            // With a null activity nothing is created; the call only logs.
            if (ctx == null) {
                Logger.error("Init: Activity context can't be null");
            } else {
                // First call stores the key and builds the singleton; later calls only make sure
                // the given activity has an overlay.
                if (instance == null) {
                    ApiKey = apiToken;
                    new AdsManager(ctx, alternativeUrl);
                } else {
                    instance.CreateDisplayController(ctx);
                }

                // A differing key is only logged; the first key stays in ApiKey.
                if (apiToken.equals(ApiKey) == false) {
                    Logger.error("Can't init Ads Manager twice with different App Keys.");
                }

                Logger.debugFormat("Init - key: %s - activity: %s", apiToken, ctx.getPackageName());
            }
        }
    }

    /**
     * Readiness is judged by AdConfig.instance being set, not by this class's instance.
     */
    static Boolean InitFinished() {
        return AdConfig.instance != null;
    }

    public static void InitTest(Activity ctx) {
        // Set before Init so the constructor skips startup tracking and downloads go to the test
        // requester.
        bTestMode = true;
        Init("--TEST--", ctx);
    }

    static Boolean IsTestMode() {
        return bTestMode;
    }

    /**
     * Keys are collected first and removed afterwards, so the map is not modified while being
     * iterated.
     */
    private void PurgeNullControllers() {
        ArrayList<String> keysToRemove = new ArrayList<String>();

        for (Map.Entry<String, WeakReference<DisplayController>> e : controllers.entrySet()) {
            if (e.getValue().get() == null)
                keysToRemove.add(e.getKey());
        }

        for (String key : keysToRemove) {
            controllers.remove(key);
        }
    }

    static AdsManager get() {
        return instance;
    }

    /**
     * Records the slot's new visibility, then has every live overlay reapply all three
     * visibilities.
     */
    void ChangeVisibility(String requestId, Boolean bVisible) {
        displayInfo.setVisibility(requestId, bVisible);
        UpdateAdsVisibility();
    }

    AdsRequest FindRequest(String id) {
        return requests.get(id);
    }

    /**
     * Returns the context of the first live overlay in HashMap order, or the application context
     * when none is alive.
     */
    Context GetValidContext() {
        DisplayController dc;
        WeakReference<DisplayController> wr;

        for (Iterator<WeakReference<DisplayController>> listIter = controllers.values().iterator(); listIter.hasNext(); ) {
            wr = listIter.next();
            dc = wr.get();

            if (dc != null)
                return dc.getContext();
        }

        return applicationContext;
    }

    void LoadRequest(final AdsRequest request) {
        // Content is stored under the request id before overlays refresh, so each overlay reads
        // the new content for the slot holding that id.
        displayInfo.updateContent(request.GetRequestId(), request.GetDisplayContent());

        DCIterate(new ControllerVisitor() {
            @Override
            public void apply(DisplayController dc) {
                dc.refreshSlot(displayInfo, request.GetRequestId());
            }
        });
    }

    void RegisterDisplayController(DisplayController dc) {
        // The new overlay is filled from current state before being stored; a controller with an
        // already-used instance name replaces the older entry.
        dc.refreshAll(displayInfo);
        controllers.put(dc.getInstanceName(), new WeakReference<DisplayController>(dc));
    }

    /**
     * Reloads the slot for the request in every overlay without changing its stored content.
     */
    void RotateDisplay(final String requestId) {
        DCIterate(new ControllerVisitor() {
            @Override
            public void apply(DisplayController dc) {
                dc.refreshSlot(displayInfo, requestId);
            }
        });
    }

    void UpdateAdsVisibility() {
        DCIterate(new ControllerVisitor() {
            @Override
            public void apply(DisplayController dc) {
                dc.updateVisibility();
            }
        });
    }

    enum RequestType {BANNER, INTERSTITIAL, OFFERWALL, SUGGESTED_APPS}

    private interface ControllerVisitor {
        void apply(DisplayController dc);
    }
}
