/*
 * Drives the interstitial and rewarded-video entry points end to end against the local ad server
 * from BralenoHarness. Each test sets a listener, calls init with a path suffix, loads, and waits
 * on the recorded events list. The suffix shows up in the requests the SDK then makes, for example
 * /braleno/partner at=1 after init("/partner"). Afterwards requests() tells which tracking paths
 * were hit and how often.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braleno.sdk.banner.InterstitialAd;
import com.braleno.sdk.views.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends BralenoHarness {

    @Test
    public void webCreativeIsShownInAMActivityWithImpressionClickAndClose() throws Exception {
        AMInterstitial.setListener(listener);
        init("");
        AMInterstitial.load(activity);
        waitForEvent("loaded");

        AMInterstitial.show(activity);
        AMActivity adActivity = startedAdActivity(R.id.webView);
        CustomWebView webView = adActivity.findViewById(R.id.webView);
        WebViewClient page = shadowOf(webView).getWebViewClient();
        // onPageFinished is fired twice on purpose, because the later frequency check allows
        // exactly one /braleno/track/view request. A page that finishes again must not count a
        // second impression.
        page.onPageFinished(webView, "about:blank");
        page.onPageFinished(webView, "about:blank");
        // Returning true means the ad activity handles the tap itself instead of letting the
        // WebView navigate, and it starts the intent read next.
        assertTrue(page.shouldOverrideUrlLoading(webView, "https://offer.example/"));

        Intent click = shadowOf(adActivity).getNextStartedActivity();
        // Building AMBrowser from that intent shows that the offer URL reaches the browser's
        // WebView, which is the first child of the content frame.
        AMBrowser browser = Robolectric.buildActivity(AMBrowser.class, click).setup().get();
        WebView browserView = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://offer.example/", shadowOf(browserView).getLastLoadedUrl());

        adActivity.findViewById(R.id.closeButton).performClick();
        assertTrue(adActivity.isFinishing());
        assertEquals(Arrays.asList("loaded", "showed", "clicked", "closed"), events);
        // Tracking requests are sent off the test thread, so they are polled for rather than
        // asserted at once.
        waitFor(() -> requests().containsAll(Arrays.asList(
                "/braleno/track/start", "/braleno/track/view", "/braleno/track/click")));
        assertEquals(1, Collections.frequency(requests(), "/braleno/track/view"));
    }

    @Test
    public void partnerAdapterServesTheAdAfterTheNetworkBeforeItFails() throws Exception {
        AMInterstitial.setListener(listener);
        init("/partner");
        AMInterstitial.load(activity);
        waitForEvent("loaded");

        AMInterstitial.show(activity);
        waitForEvent("closed");

        assertEquals(Arrays.asList("loaded", "showed", "closed"), events);
        // No activity is started because the partner adapter shows the ad itself, and the partner
        // list is requested exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, Collections.frequency(requests(), "/braleno/partner at=1"));
    }

    @Test
    public void failureIsReportedOnlyAfterTheSecondEqualOne() throws Exception {
        AMRewardedVideo.setListener(listener);
        init("/failing");
        AMRewardedVideo.load(activity);
        waitForEvent("failed NO_ADS");

        assertEquals(Arrays.asList("failed NO_ADS"), events);
        // The failing list request with at=3 is made twice before NO_ADS reaches the listener, and
        // no other event comes before it.
        assertEquals(2, Collections.frequency(requests(), "/braleno/failing at=3"));
    }

    @Test
    public void aListRequestTheServerFailsIsTriedAgainThenReported() throws Exception {
        AMInterstitial.setListener(listener);
        init("");
        // Overriding the server URL after init points the list request at a path the server fails.
        // It is sent exactly twice before COMUNICATION_ERROR is reported.
        AMSDK.setServerUrl(AdServer.start() + "/braleno/nowhere");
        AMInterstitial.load(activity);
        waitForEvent("failed COMUNICATION_ERROR");

        assertEquals(2, Collections.frequency(requests(), "/braleno/nowhere at=1"));
    }

    @Test
    public void adLoadedByTheRetryOfAFailedLoadIsDeliveredToALaterListener() throws Exception {
        // With no listener, the loaded callback has nowhere to go, so it must be held until a
        // listener appears.
        AMRewardedVideo.setListener(null);
        init("/partner");
        AMSDK.setServerUrl(AdServer.start() + "/braleno/failing");
        AMRewardedVideo.load(activity);
        // The first list has no network that fills; the retry gets the partner's.
        AMSDK.setServerUrl(AdServer.start() + "/braleno/partner");
        // The private static ad field is read through reflection, so readiness can be awaited
        // without a listener.
        Field ad = AMRewardedVideo.class.getDeclaredField("ad");
        ad.setAccessible(true);
        waitFor(((InterstitialAd) ad.get(null))::isReady);

        AMRewardedVideo.setListener(listener);
        // Setting the listener alone has to deliver the held event, and the list then holds loaded
        // and nothing else.
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
    }
}
