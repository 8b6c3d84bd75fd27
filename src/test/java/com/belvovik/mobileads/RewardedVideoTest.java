/*
 * Checks the rewarded video flow. A first screen states the reward and keeps the container hidden
 * until the start button is tapped. The video then plays in the media player registered for the
 * zone, and the redirect button opens the in-app browser. The reward is given only when the screen
 * is closed after playback, a closing screen follows, and exactly one reward is recorded. A plain
 * interstitial asked to load the rewarded zone fails with INVALID_ZONE.
 */
package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.belvovik.mobileads.ads.BelvovikInterstitial;
import com.belvovik.mobileads.ads.BelvovikRewardedVideo;
import com.belvovik.mobileads.models.BelvovikReward;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class RewardedVideoTest extends BelvovikTestBase {

  @Test
  public void rewardScreensComeBeforeAndAfterTheVideoAndTheRewardIsGiven() throws Exception {
    // This must run before loading, so the cached file's path already has its 10 s duration in the
    // shadow player.
    registerVideo("rewarded");
    List<BelvovikReward> rewards = new ArrayList<>();
    BelvovikRewardedVideo ad = new BelvovikRewardedVideo("rewarded");
    ad.setRewardedListener(rewards::add);
    ActivityController<BelvovikActivity> screen = loadAndShow(ad);
    BelvovikActivity activity = screen.get();

    TextView label = activity.findViewById(R.id.videoRewardLabel);
    assertEquals("Watch the whole video to earn 5 coins", label.getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
    click(activity, R.id.videoStartButton);
    VideoAdView video = play(activity);
    assertTrue(video.videoView.isPlaying());

    // without an end card, the redirect button opens the click-through in the in-app browser
    click(activity, R.id.redirectButton);
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals(BelvovikBrowser.class.getName(), browser.getComponent().getClassName());
    assertTrue(browser.getStringExtra(BelvovikBrowser.EXTRA_URL).endsWith("/belvovik/landing"));

    // 11.5 s covers the 10 s video plus slack, yet rewards is still empty, so playback alone does
    // not grant the reward.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(11500));
    assertTrue(rewards.isEmpty());
    // close gives focus, waits the second and taps close; here that leads to the "earned" screen
    // rather than finishing, so the label is looked up again.
    close(screen);
    label = activity.findViewById(R.id.videoRewardLabel);
    assertEquals("You earned 5 coins", label.getText().toString());
    assertEquals("coins", rewards.get(0).type);
    assertEquals(5, rewards.get(0).amount);
    // The second tap on the close button is the one that finishes the activity.
    click(activity, R.id.closeButton);
    assertTrue(activity.isFinishing());
    screen.pause().stop().destroy();
    // Tearing the screen down must not add a second reward.
    assertEquals(1, rewards.size());
    ad.destroy();
  }

  @Test
  public void aPlainInterstitialRefusesARewardedVideo() {
    BelvovikInterstitial ad = new BelvovikInterstitial("rewarded");
    ad.setAdListener(events);
    await(() -> events.has("failed:INVALID_ZONE"));
    ad.destroy();
  }
}
