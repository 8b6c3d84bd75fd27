/*
 * Tests SDK start-up. With auto-load on, init posts the app key and the Tapjoy library reports
 * connected. The interstitial and rewarded formats then load themselves, requested as at=1 and
 * at=3, and each reports loaded. After a failed init, a load reports NOT_INIT without any ad
 * request.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braleno.sdk.models.AdFormat;
import com.tapjoy.Tapjoy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends BralenoHarness {

    @Test
    public void initDownloadsSettingsStartsPartnersAndAutoloadsTheirFormats() throws Exception {
        // The harness turned auto-load off, so it is turned on again before init.
        AMSDK.setAutoLoad(true);
        AMInterstitial.setListener(listener);
        AMRewardedVideo.setListener(listener);
        init("");

        assertTrue(AMSDK.isInitSuccess());
        assertTrue(AdServer.requests().stream().anyMatch(request -> request.uri.equals("/braleno/init")
                && request.body.equals("{\"app_key\":\"braleno-test-app\"}")));
        assertTrue(Tapjoy.isConnected());
        // Two events, one for each listener set above, both coming from auto-load.
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("loaded", "loaded"), events);
        assertTrue(requests().containsAll(Arrays.asList("/braleno/init", "/braleno at=1", "/braleno at=3")));
    }

    @Test
    public void loadAfterAFailedInitReportsNotInit() throws Exception {
        AMInterstitial.setListener(listener);
        init("/missing");
        assertFalse(AMSDK.isInitSuccess());

        AMInterstitial.load(activity);

        assertEquals(Arrays.asList("failed NOT_INIT"), events);
        assertTrue(requests().contains("/braleno/missing/init"));
        // No request carried an ad format, so the load after a failed init never reached the
        // server.
        assertFalse(requests().toString().contains(" at="));
    }
}
