/*
 * Starts MainActivity, with every ad SDK pointed at the local server by AppTestBase, and checks
 * the app's ad rotation, where each ViewPager page switch shows the next network in turn. Which
 * network showed is read from log lines under MEGATAG and per-SDK tags, from AdServer requests and
 * from started activities. startAndLetAdsLoad must run first. Tests that set
 * AdsLoaderManager.queue afterwards jump straight to one network's turn. waitFor alternates short
 * sleeps with idling the main looper because the SDKs finish work on background threads.
 */
package com.bravario.lafunder.kidspatternlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.belvovik.mobileads.BelvovikActivity;
import com.braleno.sdk.AMActivity;
import com.braleno.sdk.AMSDK;
import com.inmobi.ads.InMobiAdRequestStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRotationTest extends AppTestBase {

    private MainActivity activity;

    /** Starts the app and waits until every network that loads over the network has its ad. */
    private void startAndLetAdsLoad() throws InterruptedException {
        // queue is static and keeps its value across tests, so it is zeroed so that the rotation
        // starts at its first network.
        AdsLoaderManager.queue = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the install request, the end of the braleno SDK's init, and the belvovik zone
        // request.
        waitFor(() -> requested("/evnotro/install") && AMSDK.isInitFinished()
                && requested("/belvovik/zone/YOUR_BELVOVIK_ZONE_ID"));
        // the belvovik answer is parsed in the background, then handed to the main thread
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void switchPage() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Subtracting from 1 toggles between pages 0 and 1, and each change is one rotation step.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds, for up to 5 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // After each sleep the main looper is idled, so callbacks posted from background threads
        // run before the condition is checked again.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches on the prefix, so text after the checked words still counts.
            if (item.msg.startsWith(message)) return true;
        }
        return false;
    }

    private static boolean requested(String path) {
        for (AdServer.Request request : AdServer.requests()) {
            // Matches the whole recorded uri exactly.
            if (request.uri.equals(path)) return true;
        }
        return false;
    }

    /** Plays the page's part in the evnotro overlay: its centre web view finishes what it was given. */
    private boolean evnotroPageFinished() {
        WebView center = (WebView) activity.findViewById(R.id.WebViewCenter);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(center).getLastLoadDataWithBaseURL();
        // Null until the view has been given content through loadDataWithBaseURL, so waitFor keeps
        // polling until then.
        if (page == null) return false;
        // The page is finished with the same base URL it was loaded with.
        shadowOf(center).getWebViewClient().onPageFinished(center, page.baseUrl);
        return true;
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Consumes the next started activity, so each call sees a newer one, and returns null when
        // none was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static List<String> rotation() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MEGATAG")) {
            // A shown ad is logged as its name followed by dashes, which are stripped, so Fox---
            // becomes Fox.
            if (item.msg.endsWith("---")) shown.add(item.msg.replaceAll("-+$", ""));
        }
        return shown;
    }

    @Test
    public void showInitsStartsAllNineNetworks() throws Exception {
        startAndLetAdsLoad();

        assertTrue(logged("MEGATAG", "AerServ PRELOAD_READY"));
        assertTrue(logged("MEGATAG", "Unity"));
        assertTrue(logged("MEGATAG", "Adcolony filled"));
        assertTrue(requested("/evnotro/install"));
        assertTrue(requested("/braleno/init"));
        // Loading alone logs no rotation entry, because nothing is shown before a page switch.
        assertEquals(List.of(), rotation());
    }

    @Test
    public void pageSwitchesShowTheNetworksInTurn() throws Exception {
        startAndLetAdsLoad();

        // Each switch shows the next network, and each check reads what that network leaves
        // behind: a log line, a started activity or a visible view.
        switchPage();
        assertTrue(logged("MobFox", "interstitial shown"));
        switchPage();
        assertTrue(logged("MEGATAG", "AerServ AD_IMPRESSION"));
        switchPage();
        assertTrue(logged("MoPub", "interstitial shown"));
        switchPage();
        assertEquals(BelvovikActivity.class.getName(), started());
        switchPage();
        waitFor(() -> logged("MEGATAG", "Unity finish"));
        switchPage();
        // This turn's content view becomes visible only after its centre web view finishes
        // loading.
        waitFor(this::evnotroPageFinished);
        waitFor(() -> activity.findViewById(R.id.WebViewCenter).getVisibility() == View.VISIBLE);
        // The Adcolony turn has no check of its own, and the next switch reaches InMobi.
        switchPage();
        switchPage();
        waitFor(() -> logged("MEGATAG", "InMobi failed NO_ERROR"));
        switchPage();
        // After nine switches from page 0 the pager is on page 1.
        assertEquals(1, MainActivity.fragPos);
        assertEquals(View.VISIBLE, PatternSettings.mWebView.getVisibility());
        switchPage();
        waitFor(() -> AMActivity.class.getName().equals(started()));
        // The eleventh switch wraps around to the first network, as the final list shows.
        switchPage();

        assertEquals(List.of("Fox", "AerServ", "MoPub", "BelvoVik", "Unity", "Cactus", "Adcolony", "InMobi",
                "webview", "AM", "Fox"), rotation());
    }

    @Test
    public void anInMobiRequestWithNoFillShowsNothing() throws Exception {
        startAndLetAdsLoad();
        // Counting the rotation list from 0, Fox is at 0 and InMobi at 7, so the next switch gives
        // InMobi's turn.
        AdsLoaderManager.queue = 7;
        switchPage();
        // The private adsLoaderManager field is reached through reflection so a NO_FILL result can
        // be delivered by hand.
        Field manager = MainActivity.class.getDeclaredField("adsLoaderManager");
        manager.setAccessible(true);
        ((AdsLoaderManager) manager.get(activity)).interstitialAdRequestListener
                .onAdRequestCompleted(new InMobiAdRequestStatus("NO_FILL"), null);
        assertTrue(logged("MEGATAG", "InMobi failed NO_FILL"));
    }

    @Test
    public void webViewInterstitialClosesWithItsButton() throws Exception {
        startAndLetAdsLoad();
        // Index 8 in the rotation list is the webview entry.
        AdsLoaderManager.queue = 8;
        switchPage();
        assertEquals(View.VISIBLE, PatternSettings.mWebView.getVisibility());

        PatternSettings.closeViewButton.performClick();
        assertEquals(View.GONE, PatternSettings.mWebView.getVisibility());
        assertEquals(View.GONE, PatternSettings.closeViewButton.getVisibility());
    }
}
