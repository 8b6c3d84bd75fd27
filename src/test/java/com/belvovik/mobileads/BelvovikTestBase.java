package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;

import adserver.AdServer;
import com.belvovik.mobileads.ads.BelvovikInterstitial;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.models.BelvovikError;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** Shared set-up: the SDK pointed at the stand-in ad server, and helpers to wait and to play. */
@RunWith(RobolectricTestRunner.class)
public abstract class BelvovikTestBase {

  protected final Context context = RuntimeEnvironment.getApplication();
  protected final Events events = new Events();

  @Before
  public void pointAtAdServer() throws Exception {
    // Runs before every test, so each test has the SDK initialised and aimed at AdServer under
    // /belvovik.
    String base = AdServer.start();
    AdServer.clear();
    Belvovik.initialize(context);
    Belvovik.setServerUrl(base + "/belvovik");
  }

  /** Runs the main looper until the condition holds, while HTTP threads answer. */
  protected static void await(BooleanSupplier condition) {
    // Gives up after 5 s, failing with the requests seen so far.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out; requests: " + AdServer.requests(), System.currentTimeMillis() < end);
      // Idling runs posted main-thread work, such as listener calls after HTTP replies. The sleep
      // leaves time for the HTTP threads.
      shadowOf(getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** How many requests so far began with this path (and query). */
  protected static long requests(String uriStart) {
    // A prefix match, so "/belvovik/zone/html" also counts requests with a query after it.
    return AdServer.requests().stream().filter(r -> r.uri.startsWith(uriStart)).count();
  }

  protected static void awaitRequest(String uriStart) {
    await(() -> requests(uriStart) > 0);
  }

  /** Lets the video of a zone, once cached, play for 10 s in Robolectric's media player. */
  protected void registerVideo(String zone) {
    // The file is the zone name plus "vd" in the SDK cache dir. For example, zone "video" gives
    // "videovd". It must match where FileCache writes.
    Uri file = Uri.parse(new File(FileCache.getCacheDir(context), zone + "vd").getPath());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, file),
        new ShadowMediaPlayer.MediaInfo(10000, 0));
  }

  /** Loads the ad and starts the screen its show() opens. */
  protected ActivityController<BelvovikActivity> loadAndShow(BelvovikInterstitial ad) {
    return Robolectric.buildActivity(BelvovikActivity.class, loadAndAskToShow(ad)).setup();
  }

  /** Loads the ad and returns the intent its show() starts, before the screen is built. */
  protected Intent loadAndAskToShow(BelvovikInterstitial ad) {
    ad.setAdListener(events);
    ad.loadAd();
    // show() starts the screen from host. Robolectric records the intent instead of starting it,
    // so it is read back here.
    await(() -> events.has("loaded"));
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    ad.show(host);
    return shadowOf(host).getNextStartedActivity();
  }

  /** Gives the video its surface, so the player opens, prepares and starts. */
  protected static VideoAdView play(Activity activity) {
    VideoAdView view = activity.findViewById(R.id.interstitial_ad);
    ShadowSurfaceView.FakeSurfaceHolder holder =
        ((ShadowSurfaceView) shadowOf(view.videoView)).getFakeSurfaceHolder();
    // Iterates over a copy, since a callback may add or remove callbacks while running.
    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
      callback.surfaceCreated(holder);
    }
    shadowOf(getMainLooper()).idle();
    return view;
  }

  /** Taps the close button once the screen has had focus for its one second. */
  protected static void close(ActivityController<BelvovikActivity> screen) throws Exception {
    // Focus comes first because the close button counts its second from focus. The sleep is real
    // time, so each close adds a second to the test.
    screen.windowFocusChanged(true);
    Thread.sleep(1000);
    screen.get().findViewById(R.id.closeButton).performClick();
  }

  protected static void click(Activity activity, int id) {
    View view = activity.findViewById(id);
    view.performClick();
  }

  /** Records listener events as words, e.g. "loaded" or "failed:NO_AD". */
  protected static final class Events implements BelvovikListener {
    /**
     * Kept in arrival order, since some tests compare the whole list.
     */
    final List<String> list = new ArrayList<>();

    boolean has(String event) {
      return list.contains(event);
    }

    @Override public void onAdLoaded() {
      list.add("loaded");
    }

    @Override public void onAdFailedToLoad(BelvovikError error) {
      // The error prints as its name, as in "failed:NO_AD".
      list.add("failed:" + error);
    }

    @Override public void onAdOpened() {
      list.add("opened");
    }

    @Override public void onAdClosed() {
      list.add("closed");
    }

    @Override public void onAdLeftApplication() {
      list.add("left");
    }
  }
}
