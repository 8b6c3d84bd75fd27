/*
 * Exercises the VAST video interstitial. The media file is downloaded once during load and played
 * in the shadow player. Impression, start, mute, complete and companion-complete trackers are hit
 * with their macros filled. Skip does nothing during playback, and the end card shows after the 10
 * s video. Other tests cover a cache file deleted before the screen is built, cacheVideo with an
 * unserved file and with an answer lacking Content-Length, and [ASSETURI] taking the end card's
 * HTML.
 */
package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.belvovik.mobileads.ads.BelvovikInterstitial;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VideoInterstitialTest extends BelvovikTestBase {

  @Test
  public void vastVideoIsCachedPlayedTrackedAndEndsOnItsEndCard() throws Exception {
    registerVideo("video");
    BelvovikInterstitial ad = new BelvovikInterstitial("video");
    ActivityController<BelvovikActivity> screen = loadAndShow(ad);
    // The download happened during load, before play, and exactly once.
    assertEquals(1, requests("/belvovik/video.mp4"));

    VideoAdView video = play(screen.get());
    assertTrue(video.videoView.isPlaying());
    awaitRequest("/belvovik/track/impression?cb=");
    // The asset macro is filled with the media file's local URL, so the prefix is matched only up
    // to the port.
    awaitRequest("/belvovik/track/start?asset=http://127.0.0.1:");

    click(screen.get(), R.id.muteButton);
    assertTrue(video.videoView.muted);
    awaitRequest("/belvovik/track/mute");

    // no skip while the video plays
    click(screen.get(), R.id.skipButton);
    // endCardView is still null, showing that the skip tap during playback did not move to the end
    // card.
    assertNull(video.endCardView);

    // Ten seconds equal the 10000 ms registered for the zone, so completion is reported at
    // 00:00:10.000.
    shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(View.VISIBLE, video.endCardView.getVisibility());
    awaitRequest("/belvovik/track/complete?at=00:00:10.000");

    // 1.5 s after the end, skip and close work
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
    click(screen.get(), R.id.skipButton);
    awaitRequest("/belvovik/track/companion-complete");
    close(screen);
    assertTrue(screen.get().isFinishing());
    // the tracker can be taken off the player
    video.videoView.setProgressTracker(null);
    screen.pause().stop().destroy();
    assertTrue(events.has("closed"));
    ad.destroy();
  }

  /** A VAST ad with these media files and an HTML end card. */
  private static String vast(String mediaFiles, String endCard) {
    return "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles>" + mediaFiles
        + "</MediaFiles></Linear></Creative><Creative><CompanionAds><Companion><HTMLResource>"
        + "<![CDATA[" + endCard + "]]></HTMLResource></Companion></CompanionAds></Creative>"
        + "</Creatives></InLine></Ad></VAST>";
  }

  private static String mediaFile(String url, int bitrate) {
    return "<MediaFile bitrate=\"" + bitrate + "\">" + url + "</MediaFile>";
  }

  @Test
  public void aVideoWhoseCacheCannotBeReadClosesItsScreen() {
    BelvovikInterstitial ad = new BelvovikInterstitial("video");
    Intent shown = loadAndAskToShow(ad);
    // The cached file for zone "video" with suffix "vst" is removed after load but before the
    // activity is built, so the screen's read fails; it then reports REQUEST_FAILED and finishes.
    new File(FileCache.getCacheDir(context), "videovst").delete();

    ActivityController<BelvovikActivity> screen =
        Robolectric.buildActivity(BelvovikActivity.class, shown).setup();
    assertTrue(events.has("failed:REQUEST_FAILED"));
    assertTrue(screen.get().isFinishing());
    ad.destroy();
    screen.pause().stop().destroy();
  }

  @Test
  public void aFailedDownloadLeavesNoCacheAndAnAnswerWithoutLengthIsCached() throws Exception {
    String server = Belvovik.getServerUrl();
    String missing = vast(mediaFile(server + "/missing.mp4", 800), "");
    try {
      // missing.mp4 is not served, so cacheVideo throws IOException, and isCacheValid must then be
      // false for the zone.
      VideoAdView.cacheVideo("zone", new VastResponse(missing), missing, context);
      fail("the missing video is reported");
    } catch (IOException expected) {
      assertFalse(VideoAdView.isCacheValid("zone", context));
    }

    // a chunked answer carries no Content-Length
    HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    chunked.createContext("/", exchange -> {
      // With a length of 0, the JDK HttpServer uses chunked encoding, so the client sees no
      // Content-Length for the 1000 bytes.
      exchange.sendResponseHeaders(200, 0);
      exchange.getResponseBody().write(new byte[1000]);
      exchange.close();
    });
    chunked.start();
    // Port 0 above lets the system pick a free port, which is read back from the bound address.
    String base = "http://127.0.0.1:" + chunked.getAddress().getPort();
    // one download first measures the speed by which a file is picked from several
    String one = vast(mediaFile(server + "/video.mp4", 800), "");
    VideoAdView.cacheVideo("zone", new VastResponse(one), one, context);
    String two = vast(mediaFile(base + "/low.mp4", 400) + mediaFile(base + "/high.mp4", 800), "");
    // Both renditions return the same 1000 bytes, so the assertion below holds whichever bitrate
    // the measured speed selects.
    VideoAdView.cacheVideo("zone", new VastResponse(two), two, context);
    chunked.stop(0);
    assertTrue(VideoAdView.isCacheValid("zone", context));
    // The file length equals the 1000 bytes written, proving the whole body was kept without a
    // declared length.
    assertEquals(1000, new File(FileCache.getCacheDir(context), "zonevd").length());
  }

  @Test
  public void theEndCardsHtmlStandsForItsAssetUri() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    VideoAdView video = new VideoAdView(host);
    video.vastTag = new VastResponse(vast("", "Now $1.99"));
    // The companion parsed from the VAST becomes the end card, and its HTML "Now $1.99" is what
    // [ASSETURI] expands to, with the dollar sign kept literally.
    video.showEndCard(video.vastTag.companion);
    assertEquals("/track?asset=Now $1.99", video.replaceMacros("/track?asset=[ASSETURI]"));
  }
}
