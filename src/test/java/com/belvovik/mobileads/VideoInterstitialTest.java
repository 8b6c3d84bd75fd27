package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.belvovik.mobileads.ads.BelvovikInterstitial;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class VideoInterstitialTest extends BelvovikTestBase {

  @Test
  public void vastVideoIsCachedPlayedTrackedAndEndsOnItsEndCard() throws Exception {
    registerVideo("video");
    BelvovikInterstitial ad = new BelvovikInterstitial("video");
    ActivityController<BelvovikActivity> screen = loadAndShow(ad);
    assertEquals(1, requests("/belvovik/video.mp4"));

    VideoAdView2 video = play(screen.get());
    assertTrue(video.videoView.isPlaying());
    awaitRequest("/belvovik/track/impression?cb=");
    awaitRequest("/belvovik/track/start?asset=http://127.0.0.1:");

    click(screen.get(), R.id.muteButton);
    assertTrue(video.videoView.muted);
    awaitRequest("/belvovik/track/mute");

    // no skip while the video plays
    click(screen.get(), R.id.skipButton);
    assertNull(video.endCardView);

    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(View.VISIBLE, video.endCardView.getVisibility());
    awaitRequest("/belvovik/track/complete?at=00:00:10.000");

    // 1.5 s after the end, skip and close work
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
    click(screen.get(), R.id.skipButton);
    awaitRequest("/belvovik/track/companion-complete");
    close(screen);
    assertTrue(screen.get().isFinishing());
    screen.pause().stop().destroy();
    assertTrue(events.has("closed"));
    ad.destroy();
  }
}
