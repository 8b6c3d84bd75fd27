/*
 * Loads a native ad through its own listener and binds it to views. The view tracker must be
 * requested once, and binding the same ad again must not count it twice. A second ad bound to the
 * shown view and then at once to a detached view is not counted either. A click must open the
 * landing page with a view intent started from the application.
 */
package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.belvovik.mobileads.ads.BelvovikNativeAd;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.NativeAdData;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NativeAdTest extends BelvovikTestBase {

  @Test
  public void nativeAdLoadsCountsItsViewOnceAndOpensItsClick() throws Exception {
    List<NativeAdData> loaded = new ArrayList<>();
    BelvovikNativeAd ad = new BelvovikNativeAd("native");
    ad.setAdListener(new BelvovikNativeAd.Listener() {
      @Override public void onAdLoaded(NativeAdData data) {
        loaded.add(data);
      }

      @Override public void onAdFailedToLoad(BelvovikError error) {
        fail(error.toString());
      }
    });
    ad.loadAd();
    await(() -> !loaded.isEmpty());
    assertEquals("Puzzle Kids", loaded.get(0).title);

    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View view = new View(activity);
    activity.setContentView(view);
    ad.bindView(view);
    // Advances the looper clock by a second so delayed view checks run, then waits for the HTTP
    // thread to reach the server.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    awaitRequest("/belvovik/track/native");
    // binding the same ad again does not count it twice
    ad.bindView(view);
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    // A second tracking request would be sent off the main thread, so the sleep gives it time to
    // arrive before the count is read.
    Thread.sleep(300);
    assertEquals(1, requests("/belvovik/track/native"));

    // bound from a shown view to one not on screen, the ad is not counted for the old view
    ad.loadAd();
    await(() -> loaded.size() == 2);
    ad.bindView(view);
    // The new View is never attached to the activity, so moving the binding to it leaves the shown
    // view unbound before its second elapses, and the count stays 1.
    ad.bindView(new View(activity));
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    Thread.sleep(300);
    assertEquals(1, requests("/belvovik/track/native"));

    ad.click();
    Intent opened = shadowOf((android.app.Application) context).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals(Belvovik.getServerUrl() + "/landing", opened.getDataString());
    ad.destroy();
  }
}
