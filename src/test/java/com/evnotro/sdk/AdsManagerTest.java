/*
 * Robolectric tests that drive the SDK through AdsManager and AdsRequest against a local HTTP
 * server from the adserver package, which logs each request's URI and body. setUp starts the
 * server, clears its log, resets the SDK's static state and points every endpoint override at a
 * server path; a test may re-point one endpoint before Init to get a different reply. pump idles
 * the main looper and calls the web view client's onPageFinished once for each newly loaded page.
 * await repeats pump until its condition holds or 15 seconds pass, while Events records the
 * listener callbacks in order for the assertions.
 */
package com.evnotro.sdk;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SDK's jobs through AdsManager as the app uses it, against the stand-in ad server. The tests
 * play the page's part: a page the SDK loads into a web view is finished by calling its client.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * These arrays are paired by index: ENDPOINTS[i] gets base plus /evnotro/ plus PATHS[i]. For
     * example, INTERSTITIAL maps to /evnotro/interstitial.
     */
    private static final String[] ENDPOINTS = {"BANNER", "INTERSTITIAL", "OFFERWALL", "SUGGESTEDAPPS", "INSTALL", "DAU"};
    private static final String[] PATHS = {"banner", "interstitial", "offerwall", "suggested_apps", "install", "dau"};

    private final Events events = new Events();
    /**
     * Holds the last load already finished for each web view. It is compared by identity, so a new
     * load counts as new even if its data is the same.
     */
    private final Map<WebView, ShadowWebView.LoadDataWithBaseURL> finished = new HashMap<>();
    /**
     * The running server's base URL, which prefixes every endpoint path and offer link.
     */
    private String base;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        base = AdServer.start();
        // Emptying the request log makes hits and bodyOf count only this test's requests.
        AdServer.clear();
        EvnotroState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 0; i < ENDPOINTS.length; i++) {
            point(ENDPOINTS[i], PATHS[i]);
        }
    }

    @Test
    public void initAddsOneOverlayPerActivityAndTracksInstallThenDaily() throws Exception {
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // Init runs twice on one activity and once on another, and each activity must end with
        // exactly one DisplayController in its content view.
        AdsManager.Init("key", activity);
        AdsManager.Init("key", activity);
        AdsManager.Init("key", second);

        assertEquals(1, overlays(activity));
        assertEquals(1, overlays(second));
        // Install tracking finishes asynchronously, and INSTALLED in the SDK's preferences marks
        // it done.
        await("install tracked", () -> prefs().getBoolean("INSTALLED", false));
        assertTrue(bodyOf("/evnotro/install").contains("\"app_key\":\"key\""));
        // A first start reports the install but not daily use.
        assertEquals(0, hits("/evnotro/dau"));

        // a day later the app starts again
        prefs().edit().putLong("nextDAU", 0).commit();
        // Setting nextDAU to 0 makes the daily report due, and resetting the statics lets Init run
        // as on a new start. The new start must report dau once, not repeat the install, and not
        // add a second overlay.
        EvnotroState.reset();
        AdsManager.Init("key", activity);
        await("daily tracked", () -> hits("/evnotro/dau") == 1);
        assertEquals(1, hits("/evnotro/install"));
        assertEquals(1, overlays(activity));
    }

    @Test
    public void initTestServesTestAdsAndSendsNothing() {
        AdsManager.InitTest(activity);
        listened(AdsManager.CreateInterstitialRequest("placement")).Load();

        // Events calls Load from OnAdAvailable, which is why available is followed by loaded.
        await("test ad loaded", () -> events.seen.equals(asList("available", "loaded")));
        assertTrue(content(R.id.WebViewCenter).contains("file:///android_res/drawable/interstitial.jpg"));
        assertNotNull(activity.getDrawable(R.drawable.interstitial));
        // In test mode the server log stays empty, so nothing was sent.
        assertTrue(AdServer.requests().isEmpty());
    }

    @Test
    public void bannerShowsItsItemsInTurnTrackingEachOncePerIntervalAndHides() {
        AdsManager.Init("key", activity);
        AdsRequest banner = listened(AdsManager.CreateBannerRequest("top"));
        banner.Show();
        WebView top = view(R.id.WebViewTop);

        // A request URI containing print=banner1 is the first item's impression, and each item
        // must be tracked once while it is shown.
        await("first banner shown", () -> top.getVisibility() == View.VISIBLE && hits("print=banner1") == 1);
        assertTrue(content(R.id.WebViewTop).contains("First banner"));
        await("second banner in turn", () -> content(R.id.WebViewTop).contains("Second banner")
                && hits("print=banner2") == 1);
        // Once the rotation is back on the first item, the count stays at one, so that item is not
        // tracked again within the interval.
        await("first banner again", () -> content(R.id.WebViewTop).contains("First banner"));
        assertEquals(1, hits("print=banner1"));
        assertEquals(View.INVISIBLE, view(R.id.WebViewBottom).getVisibility());

        banner.Hide();
        // pump runs the posted hide before the visibility check.
        pump();
        assertEquals(View.INVISIBLE, top.getVisibility());
    }

    @Test
    public void aBannerShownAgainStaysHiddenUntilItsPageHasLoaded() {
        AdsManager.Init("key", activity);
        AdsRequest banner = AdsManager.CreateBannerRequest("top");
        banner.Show();
        WebView top = view(R.id.WebViewTop);
        await("shown", () -> top.getVisibility() == View.VISIBLE);
        banner.Hide();
        pump();

        // After Hide and a second Show, idling alone leaves the top view hidden because its new
        // page has not finished. Only pump, which finishes the page, makes the view visible.
        banner.Show();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, top.getVisibility());
        pump();
        assertEquals(View.VISIBLE, top.getVisibility());
        banner.Hide();
    }

    @Test
    public void bannerTakesTheBottomSlotFromConfigAndRefreshes() {
        // Re-pointing BANNER before Init serves the config that puts the banner in the bottom
        // slot.
        point("BANNER", "banner_bottom");
        AdsManager.Init("key", activity);
        AdsRequest banner = listened(AdsManager.CreateBannerRequest("bottom"));
        banner.Show();

        await("bottom banner shown", () -> view(R.id.WebViewBottom).getVisibility() == View.VISIBLE
                && events.seen.size() == 1);
        assertEquals(View.INVISIBLE, view(R.id.WebViewTop).getVisibility());
        // A second loaded event arriving with no further Show is the refresh, matched by two
        // banner_bottom requests on the server.
        await("refreshed", () -> events.seen.size() == 2);
        assertEquals(asList("loaded", "loaded"), events.seen);
        assertEquals(2, hits("/evnotro/banner_bottom"));

        banner.Hide();
        pump();
        assertEquals(View.INVISIBLE, view(R.id.WebViewBottom).getVisibility());
    }

    @Test
    public void interstitialLoadsShowsClosesAndKeepsToItsHourlyCap() {
        AdsRequest ad = loadInterstitial("interstitial");
        await("available and loaded", () -> events.seen.equals(asList("available", "loaded")));
        WebView center = view(R.id.WebViewCenter);
        // An interstitial that is loaded but not yet shown keeps the center view hidden.
        assertEquals(View.INVISIBLE, center.getVisibility());

        ad.Show();
        pump();
        assertEquals(View.VISIBLE, center.getVisibility());
        await("impression tracked", () -> hits("print=interstitial") == 1);

        closeByPage();
        assertEquals(asList("available", "loaded", "closed"), events.seen);

        // the cap of one show an hour is reached: the show is answered by a close
        ad.Show();
        await("capped", () -> events.seen.size() == 5);
        // After the cap's close, a fifth event, loaded, follows. The view stays hidden and no
        // second impression is tracked.
        assertEquals(asList("available", "loaded", "closed", "closed", "loaded"), events.seen);
        assertEquals(View.INVISIBLE, center.getVisibility());
        assertEquals(1, hits("print=interstitial"));
    }

    @Test
    public void aShowAnsweredByTheCapIsNotRepeatedByALaterLoad() {
        AdsRequest ad = loadInterstitial("interstitial");
        await("loaded", () -> events.seen.contains("loaded"));
        ad.Show();
        pump();
        closeByPage();
        ad.Show();
        await("capped", () -> events.seen.size() == 5);

        // another interstitial takes the pop-up, then the first one is loaded again
        AdsRequest other = AdsManager.CreateInterstitialRequest("other");
        other.Load();
        // The center pop-up now belongs to the other request, so the first reports itself as not
        // loaded.
        await("other loaded", () -> other.IsLoaded() && !ad.IsLoaded());
        // The list is cleared so only the reload's events remain. A lone loaded shows that the
        // capped show was not answered again.
        events.seen.clear();
        ad.Load();
        await("loaded again", () -> ad.IsLoaded());
        assertEquals(asList("loaded"), events.seen);
    }

    @Test
    public void interstitialClosesItselfAfterItsConfiguredSeconds() {
        // This server path serves an interstitial that closes itself after a configured number of
        // seconds.
        AdsRequest ad = loadInterstitial("interstitial_autoclose");
        await("loaded", () -> events.seen.contains("loaded"));

        ad.Show();
        pump();
        assertEquals(View.VISIBLE, view(R.id.WebViewCenter).getVisibility());
        await("closed by itself", () -> events.seen.contains("closed"));
        pump();
        assertEquals(View.INVISIBLE, view(R.id.WebViewCenter).getVisibility());
    }

    @Test
    public void interstitialClosedByTheUserIsNotClosedAgainByItsSeconds() {
        AdsRequest ad = loadInterstitial("interstitial_autoclose");
        await("loaded", () -> events.seen.contains("loaded"));
        ad.Show();
        pump();
        closeByPage();
        ad.Show();
        await("shown again", () -> view(R.id.WebViewCenter).getVisibility() == View.VISIBLE);

        // The test waits 1.5 seconds after the second show. The events must still end at that
        // show's loaded with no close, and the view must stay visible.
        long later = System.currentTimeMillis() + 1500;
        await("its seconds passed", () -> System.currentTimeMillis() > later);
        assertEquals(asList("available", "loaded", "closed", "loaded"), events.seen);
        assertEquals(View.VISIBLE, view(R.id.WebViewCenter).getVisibility());
    }

    @Test
    public void offerwallAndSuggestedAppsShowTrackOpenOffersAndClose() {
        AdsManager.Init("key", activity);
        showTracked(AdsManager.CreateOfferwallRequest("wall"), "offerwall");
        WebView center = view(R.id.WebViewCenter);

        click(center, "ads://");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Any other link leaves the app as a browsable ACTION_VIEW intent carrying the same URL.
        click(center, base + "/evnotro/landing?offer=1");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/evnotro/landing?offer=1", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        closeByPage();
        assertEquals(asList("available", "loaded", "closed"), events.seen);

        showTracked(AdsManager.CreateSuggestedAppsRequest("apps"), "suggested_apps");
        closeByPage();
        assertEquals(asList("available", "loaded", "closed"), events.seen);
    }

    @Test
    public void errorcodeReplyReachesOnError() {
        // This path replies with an errorcode. Its message reaches OnError, and the request is
        // left unavailable.
        AdsRequest ad = loadInterstitial("error");

        await("error", () -> !events.seen.isEmpty());
        assertEquals(asList("error: No ad for this unit"), events.seen);
        assertFalse(ad.IsAvailable());
    }

    @Test
    public void aListenerRemovingItselfLeavesTheOthersTheirEvent() {
        AdsManager.Init("key", activity);
        AdsRequest ad = AdsManager.CreateInterstitialRequest("placement");
        // This listener removes itself from inside OnError while the event is being dispatched.
        Events leaving = new Events() {
            @Override
            public void OnError(AdsRequest adsRequest, String message) {
                adsRequest.RemoveEventListener(this);
            }
        };
        ad.AddEventListener(leaving);
        // Hide on a request that was never loaded yields an error. The remaining listener must
        // still record exactly one event even though the other listener left during dispatch.
        listened(ad).Hide();

        assertEquals(1, events.seen.size());
        ad.RemoveEventListener(leaving);
    }

    /** Shows a full-screen request before it is loaded and waits until it is on screen and tracked. */
    private void showTracked(AdsRequest request, String print) {
        // The list is cleared so each request type is checked from its own first event.
        events.seen.clear();
        listened(request).Show();
        await(print + " shown", () -> view(R.id.WebViewCenter).getVisibility() == View.VISIBLE
                && hits("print=" + print) == 1);
        // Checks that the right kind of page is loaded: an offerwall page contains OFFERWALL, and
        // a suggested apps page contains SUGGESTED APPS.
        assertTrue(content(R.id.WebViewCenter).contains(print.equals("offerwall") ? "OFFERWALL" : "SUGGESTED APPS"));
    }

    /** Inits with the interstitial endpoint at the given server path and loads a request. */
    private AdsRequest loadInterstitial(String path) {
        point("INTERSTITIAL", path);
        AdsManager.Init("key", activity);
        AdsRequest ad = listened(AdsManager.CreateInterstitialRequest("placement"));
        ad.Load();
        return ad;
    }

    private void closeByPage() {
        click(view(R.id.WebViewCenter), "ads://close");
        // The hide must already have run, because click pumps the main looper.
        assertEquals(View.INVISIBLE, view(R.id.WebViewCenter).getVisibility());
    }

    private AdsRequest listened(AdsRequest request) {
        request.AddEventListener(events);
        return request;
    }

    /** Runs what waits for the main thread, then finishes every page newly loaded into a web view. */
    private void pump() {
        shadowOf(getMainLooper()).idle();
        for (int id : new int[] {R.id.WebViewTop, R.id.WebViewCenter, R.id.WebViewBottom}) {
            WebView view = view(id);
            ShadowWebView.LoadDataWithBaseURL load = shadowOf(view).getLastLoadDataWithBaseURL();
            // put returns the previously stored load, and the page is finished only when that
            // differs from the current load. Repeated pumps therefore never finish the same page
            // twice.
            if (load != null && finished.put(view, load) != load) {
                shadowOf(view).getWebViewClient().onPageFinished(view, load.baseUrl);
            }
        }
    }

    private void await(String what, BooleanSupplier condition) {
        // Each condition gets a 15 second limit, checked once per 20 ms round.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before pumping, so one that already holds returns at once
            // without a pump.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            pump();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private void click(WebView view, String url) {
        // The client's link handler is called the way a tap in the page would call it, then pump
        // runs whatever that posted.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        pump();
    }

    private WebView view(int id) {
        return activity.findViewById(id);
    }

    private String content(int id) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(view(id)).getLastLoadDataWithBaseURL();
        // Returns an empty string when nothing was ever loaded, so contains checks fail instead of
        // throwing.
        return load == null ? "" : load.data;
    }

    private int overlays(Activity of) {
        ViewGroup content = of.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Only children that are DisplayController instances are counted, which gives the
            // SDK's overlays on this activity.
            count += content.getChildAt(i) instanceof DisplayController ? 1 : 0;
        }
        return count;
    }

    private static int hits(String uriPart) {
        int count = 0;
        for (AdServer.Request request : AdServer.requests()) {
            // This is a substring match, so a query part such as print=banner1 matches any URI
            // that carries it.
            count += request.uri.contains(uriPart) ? 1 : 0;
        }
        return count;
    }

    private static String bodyOf(String path) {
        for (AdServer.Request request : AdServer.requests()) {
            // Unlike hits, this needs the exact path, and it returns an empty string when no such
            // request was logged.
            if (request.uri.equals(path)) return request.body;
        }
        return "";
    }

    private SharedPreferences prefs() {
        // The SDK's preferences file, which holds the endpoint overrides and the tracking flags
        // these tests set and read.
        return activity.getApplicationContext().getSharedPreferences("KDHJS8I472KD", Context.MODE_PRIVATE);
    }

    /** Points one of the SDK's endpoints at the stand-in server through its saved override. */
    private void point(String endpoint, String path) {
        // For example, point("BANNER", "banner_bottom") stores BANNERENDPOINT as base +
        // "/evnotro/banner_bottom".
        prefs().edit().putString(endpoint + "ENDPOINT", base + "/evnotro/" + path).commit();
    }

    /** The SDK keeps its state in statics: each test starts from a process that has not run Init. */
    /** Records the events in order and loads an available ad, as the app's listener does. */
    private static class Events implements RequestEventListener {
        /**
         * A CopyOnWriteArrayList lets await read the list while callbacks add to it, whichever
         * thread they run on.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void OnAdAvailable(AdsRequest adsRequest) {
            seen.add("available");
            // Loading as soon as an ad is available is what makes each available be followed by
            // loaded in the expected lists.
            adsRequest.Load();
        }

        @Override
        public void OnAdClosed(AdsRequest adsRequest) {
            seen.add("closed");
        }

        @Override
        public void OnAdLoaded(AdsRequest adsRequest) {
            seen.add("loaded");
        }

        @Override
        public void OnError(AdsRequest adsRequest, String message) {
            seen.add("error: " + message);
        }
    }
}
