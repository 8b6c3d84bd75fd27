/*
 * Exercises each partner adapter directly through AdAdapterFactory, with no mediation layer above
 * it. The network helper builds a MediationNetwork for a name and format, and the recorder
 * listener turns every adapter callback into a word in adapterEvents. Each check compares the
 * joined words with an expected sequence. Network SDKs are initialised through initNetwork before
 * adapters are created, and the main looper is idled after load and show so posted callbacks run.
 * The later tests reach into static listeners to check that callbacks go to the newest adapter and
 * that a reward needs a finished video.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.adapter.AdAdapter;
import com.braleno.sdk.adapter.AdAdapterBase;
import com.braleno.sdk.adapter.AdAdapterFactory;
import com.braleno.sdk.adapter.AdAdapterListener;
import com.braleno.sdk.adapter.BannerAdapter;
import com.braleno.sdk.exception.MediationException;
import com.braleno.sdk.mobvista.MobVistaRewardVideoAdapter;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdNetworkKind;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.AppSettings;
import com.braleno.sdk.unityads.UnityAdsInterstitial;
import com.mobvista.msdk.out.RewardVideoListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartnerAdaptersTest extends BralenoHarness {
    /**
     * Callback words in arrival order. The list is cleared before each check because one test runs
     * many adapters in a row.
     */
    private final List<String> adapterEvents = new ArrayList<>();

    @Test
    public void eachPartnerAdapterLoadsAndShowsThroughItsStandIn() {
        // If initNetwork returns false for any listed network, the test fails with that network's
        // name as the message.
        for (String name : Arrays.asList("AppLovin", "InMobi", "MobVista", "StartApp", "Tapjoy")) {
            AppSettings.SettingsNetwork settings = new AppSettings.SettingsNetwork();
            settings.name = name;
            settings.appId = name + "-app";
            settings.appKey = name + "-key";
            assertTrue(name, AdAdapterFactory.initNetwork(activity, settings));
        }

        // Rewarded formats add completed between shown and closed, and one network's interstitial
        // reports completed as well.
        checkFullscreen("AppLovin", AdFormat.INTERSTITIAL, "loaded shown closed");
        checkFullscreen("AppLovin", AdFormat.REWARDED_VIDEO, "loaded shown completed closed");
        checkFullscreen("InMobi", AdFormat.INTERSTITIAL, "loaded shown closed");
        checkFullscreen("MobVista", AdFormat.INTERSTITIAL, "loaded shown closed");
        checkFullscreen("MobVista", AdFormat.REWARDED_VIDEO, "loaded shown completed closed");
        checkFullscreen("StartApp", AdFormat.INTERSTITIAL, "loaded shown closed");
        checkFullscreen("StartApp", AdFormat.REWARDED_VIDEO, "loaded shown completed closed");
        checkFullscreen("Tapjoy", AdFormat.INTERSTITIAL, "loaded shown completed closed");

        for (String name : Arrays.asList("AppLovin", "InMobi", "StartApp")) {
            adapterEvents.clear();
            BannerAdapter banner = (BannerAdapter) AdAdapterFactory.createBannerAdapter(recorder, network(name, AdFormat.BANNER));
            banner.showBanner(activity, Gravity.BOTTOM);
            // Idling runs the posted load and show callbacks before the event words are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, "loaded shown", String.join(" ", adapterEvents));
            // The banner is added as one child of the activity's content frame, and
            // removeBannerView takes it out again.
            assertEquals(name, 1, content().getChildCount());
            banner.removeBannerView();
            assertEquals(name, 0, content().getChildCount());
            // Shown again after its removal, the banner is back on screen.
            banner.showBanner(activity, Gravity.BOTTOM);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, 1, content().getChildCount());
            banner.removeBannerView();
        }
    }

    @Test
    public void mobVistaCallsBackTheNewestAdapterAndRewardsOnlyAWatchedVideo() throws Exception {
        for (AdFormat format : Arrays.asList(AdFormat.INTERSTITIAL, AdFormat.REWARDED_VIDEO)) {
            adapterEvents.clear();
            // Two adapters are made for the same network and format, and the older one is
            // destroyed before the newer one loads. A single loaded word shows the callback
            // reached only the newer adapter.
            AdAdapter older = AdAdapterFactory.createFullscreenAdapter(recorder, network("MobVista", format));
            AdAdapter newer = AdAdapterFactory.createFullscreenAdapter(recorder, network("MobVista", format));
            older.destroy();
            newer.loadAd(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(format.name(), "loaded", String.join(" ", adapterEvents));
        }

        adapterEvents.clear();
        // rewardListener is static, so one listener serves every adapter instance. It is invoked
        // here through reflection, as the network would invoke it.
        Field rewardListener = MobVistaRewardVideoAdapter.class.getDeclaredField("rewardListener");
        rewardListener.setAccessible(true);
        ((RewardVideoListener) rewardListener.get(null)).onAdClose(false, "rewardedVideo", 0f);
        // Closing with the watched flag false yields closed with no completed, so a video closed
        // unwatched earns no reward.
        assertEquals("closed", String.join(" ", adapterEvents));
    }

    @Test
    public void unityAdsRoutesErrorsToItsAdapterAndRewardsOnlyAFinishedVideo() {
        AdAdapter older = AdAdapterFactory.createFullscreenAdapter(recorder, network("Unity Ads", AdFormat.REWARDED_VIDEO));
        older.loadAd(activity);
        AdAdapter newer = AdAdapterFactory.createFullscreenAdapter(recorder, network("Unity Ads", AdFormat.REWARDED_VIDEO));
        newer.loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Both adapters have loaded, and destroying the older one leaves the newer one as the
        // target of the static listener.
        older.destroy();
        adapterEvents.clear();

        UnityAdsInterstitial.unityAdsListener.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        UnityAdsInterstitial.unityAdsListener.onUnityAdsError(UnityAds.UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
        // A SKIPPED finish gives closed with no completed, and the error that follows is recorded
        // as failed, so both calls reached the adapter that is still alive.
        assertEquals("closed failed", String.join(" ", adapterEvents));
    }

    @Test
    public void unityRewardedVideoRewardsBeforeAutoLoadReplacesItsAdapter() throws Exception {
        // Auto-load makes the SDK fetch another ad after the close, which produces the trailing
        // loaded event.
        AMSDK.setAutoLoad(true);
        AMRewardedVideo.setListener(listener);
        init("/unity");
        AMRewardedVideo.load(activity);
        waitForEvent("loaded");

        AMRewardedVideo.show(activity);
        waitForEvent("closed");
        // Auto-load then finds Unity Ads initialized and ready.
        waitFor(() -> events.lastIndexOf("loaded") > 0);

        // completed 3 stars must come before closed and before the second loaded, so the reward is
        // reported before auto-load replaces the adapter.
        assertEquals(Arrays.asList("loaded", "showed", "completed 3 stars", "closed", "loaded"), events);
    }

    /**
     * Loads, requires isReady, shows, then compares the whole event sequence. The message names
     * the network and format so a failure in the long run of checks can be traced.
     */
    private void checkFullscreen(String name, AdFormat format, String expected) {
        adapterEvents.clear();
        AdAdapter adapter = AdAdapterFactory.createFullscreenAdapter(recorder, network(name, format));
        adapter.loadAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " " + format, adapter.isReady());
        adapter.showAd(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name + " " + format, expected, String.join(" ", adapterEvents));
    }

    /**
     * adUnitId and placementId are the same for every network, and placementId equals the
     * placement name the tests pass to the static listeners.
     */
    private static AdResponse.MediationNetwork network(String name, AdFormat format) {
        AdResponse.MediationNetwork network = new AdResponse.MediationNetwork();
        network.networkName = name;
        network.adFormat = format;
        network.source = AdNetworkKind.AdSource.SDK;
        network.adUnitId = "1234567890";
        network.placementId = "rewardedVideo";
        return network;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Each callback only appends its word and ignores the adapter argument, so which adapter fired
     * is judged by which words appear.
     */
    private final AdAdapterListener recorder = new AdAdapterListener() {
        @Override
        public void onAdLoaded(AdAdapterBase adapter) {
            adapterEvents.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(AdAdapterBase adapter, MediationException error) {
            adapterEvents.add("failed");
        }

        @Override
        public void onAdShown(AdAdapterBase adapter) {
            adapterEvents.add("shown");
        }

        @Override
        public void onAdClicked(AdAdapterBase adapter) {
            adapterEvents.add("clicked");
        }

        @Override
        public void onAdClosed(AdAdapterBase adapter) {
            adapterEvents.add("closed");
        }

        @Override
        public void onAdCompleted(AdAdapterBase adapter) {
            adapterEvents.add("completed");
        }
    };
}
