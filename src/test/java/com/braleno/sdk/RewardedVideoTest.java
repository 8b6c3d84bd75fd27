/*
 * Checks the rewarded-video flow through AMRewardedVideo in two scenarios picked by init's path.
 * In the partner scenario, the reward is reported before the close and a completion tracking
 * request follows. In the VAST scenario, the video plays in AMActivity, where the close button
 * stays hidden and back is ignored until playback completes.
 */
package com.braleno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.braleno.sdk.views.VideoAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends BralenoHarness {

    @Test
    public void rewardedVideoReportsItsCompletionWithTheReward() throws Exception {
        AMRewardedVideo.setListener(listener);
        init("/partner");
        AMRewardedVideo.load(activity);
        waitForEvent("loaded");

        AMRewardedVideo.show(activity);
        waitForEvent("closed");

        assertEquals(Arrays.asList("loaded", "showed", "completed 5 gems", "closed"), events);
        // The completion tracking request goes out off the test thread, so it is polled for.
        waitFor(() -> requests().contains("/braleno/track/complete"));
    }

    @Test
    public void vastCreativePlaysInVideoFragmentAndClosesOnlyWhenComplete() throws Exception {
        AMRewardedVideo.setListener(listener);
        init("");
        AMRewardedVideo.load(activity);
        waitForEvent("loaded");

        AMRewardedVideo.show(activity);
        AMActivity adActivity = startedAdActivity(R.id.videoView);
        VideoAdView video = adActivity.findViewById(R.id.videoView);
        View close = adActivity.findViewById(R.id.closeButton);
        // The video URI is built from the server base returned by AdServer.start().
        assertEquals(AdServer.start() + "/braleno/video.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, close.getVisibility());
        // While the video plays, back is ignored and the activity must not finish.
        adActivity.onBackPressed();
        assertFalse(adActivity.isFinishing());

        // Firing the completion listener directly ends playback, which shows the close button and
        // reports the reward.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();

        assertTrue(adActivity.isFinishing());
        assertEquals(Arrays.asList("loaded", "showed", "completed 10 coins", "closed"), events);
    }
}
