/*
 * Tests the banner loader, which places a CustomWebView into the activity's content. It checks a
 * refresh after 20 s of looper time, a load made with no listener being delivered on resume,
 * removal of the view on pause, and no further requests after destroy. Other tests cover a retry
 * that succeeds after the server URL changes, a failing list request tried twice then reported as
 * COMUNICATION_ERROR, and an answer arriving after destroy producing no events. Banner ad requests
 * are counted as "path at=4".
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.banner.BannerAdLoader;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.views.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest extends BralenoHarness {

    @Test
    public void bannerStartsRefreshesPausesResumesAndIsDestroyed() throws Exception {
        init("");
        AMSDK.setListener(AdFormat.BANNER, null);
        BannerAdLoader banner = new BannerAdLoader();
        banner.start(activity, Gravity.BOTTOM);
        waitFor(() -> bannerView() != null);
        CustomWebView first = bannerView();
        // Robolectric's WebView does not load pages, so the test drives onPageFinished itself
        // before expecting "loaded".
        shadowOf(first).getWebViewClient().onPageFinished(first, "about:blank");

        // The load came while no listener was set; resume() delivers it.
        AMSDK.setListener(AdFormat.BANNER, listener);
        banner.resume();
        assertEquals(Arrays.asList("loaded"), events);

        // Twenty seconds of looper time bring the refresh; the check below requires a different
        // view instance and a second "loaded".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> bannerView() != null && bannerView() != first);
        assertNotSame(first, bannerView());
        assertEquals(Arrays.asList("loaded", "loaded"), events);

        banner.pause(activity);
        assertNull(bannerView());

        banner.destroy();
        // A minute after destroy the count of banner requests is still 2, the first load and one
        // refresh, so no refresh ran after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, Collections.frequency(requests(), "/braleno at=4"));
        assertNull(bannerView());
    }

    @Test
    public void bannerLoadedByTheRetryOfAFailedLoadIsDeliveredOnResume() throws Exception {
        init("");
        AMSDK.setListener(AdFormat.BANNER, null);
        AMSDK.setServerUrl(AdServer.start() + "/braleno/failing");
        BannerAdLoader banner = new BannerAdLoader();
        banner.start(activity, Gravity.BOTTOM);
        shadowOf(Looper.getMainLooper()).idle();
        // The first list has no network; the retry gets the banner.
        AMSDK.setServerUrl(AdServer.start() + "/braleno");
        waitFor(() -> bannerView() != null);

        AMSDK.setListener(AdFormat.BANNER, listener);
        banner.resume();
        assertEquals(Arrays.asList("loaded"), events);
        banner.destroy();
    }

    @Test
    public void aListRequestTheServerFailsIsTriedAgainThenReported() throws Exception {
        init("");
        AMSDK.setListener(AdFormat.BANNER, listener);
        AMSDK.setServerUrl(AdServer.start() + "/braleno/nowhere");
        BannerAdLoader banner = new BannerAdLoader();
        banner.start(activity, Gravity.BOTTOM);
        waitForEvent("failed COMUNICATION_ERROR");

        // Exactly two list requests: the first and one retry before the failure is reported.
        assertEquals(2, Collections.frequency(requests(), "/braleno/nowhere at=4"));
        banner.destroy();
    }

    @Test
    public void responseThatArrivesAfterDestroyIsDropped() throws Exception {
        init("");
        AMSDK.setListener(AdFormat.BANNER, listener);
        BannerAdLoader banner = new BannerAdLoader();
        banner.start(activity, Gravity.BOTTOM);
        shadowOf(Looper.getMainLooper()).idle();
        banner.destroy();

        // Waits for the request in flight to end; no events and a single request show its answer
        // was dropped without a listener call or refresh.
        waitFor(() -> !banner.isLoading());
        assertEquals(Collections.emptyList(), events);
        assertEquals(1, Collections.frequency(requests(), "/braleno at=4"));
    }

    private CustomWebView bannerView() {
        return find(activity.findViewById(android.R.id.content));
    }

    private static CustomWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CustomWebView) return (CustomWebView) child;
            // Searches depth-first in child order and returns the first CustomWebView found, or
            // null.
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) return find((ViewGroup) child);
        }
        return null;
    }
}
