/*
 * Tests the HTML interstitial against the local ad server. A shown ad loads a page into an
 * AdWebView and is then no longer ready. A second ad's show is refused while the first screen is
 * open. Closing the screen leads to a new request for the zone. A store link that another app can
 * open is reported as leaving the app. Showing before a load fails NOT_READY, and a zone with
 * empty HTML fails NO_AD.
 */
package com.belvovik.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import com.belvovik.mobileads.ads.BelvovikInterstitial;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HtmlInterstitialTest extends BelvovikTestBase {

  @Test
  public void htmlAdShowsOnceAndThePrefetchFollowsItsClose() throws Exception {
    BelvovikInterstitial ad = new BelvovikInterstitial("html");
    ActivityController<BelvovikActivity> screen = loadAndShow(ad);

    AdWebView page = screen.get().findViewById(R.id.interstitial_ad);
    // The shadow keeps the last loadDataWithBaseURL call, so this checks the HTML the page
    // received, not a URL it navigated to.
    assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("/belvovik/landing"));
    assertFalse("shown content is used up", ad.isAdReady());

    // another ad loaded while this one is on screen is refused
    BelvovikInterstitial other = new BelvovikInterstitial("html");
    other.setAdListener(events);
    // No loadAd call is made for this ad; it becomes ready through a load the SDK starts itself,
    // as in emptyHtmlIsNoAd.
    await(() -> other.isAdReady());
    other.show(Robolectric.buildActivity(Activity.class).setup().get());
    assertTrue(events.has("failed:ALREADY_DISPLAYED"));

    // The count is taken before closing, so the wait below passes only on a zone request made
    // after the close.
    long before = requests("/belvovik/zone/html");
    close(screen);
    assertTrue(screen.get().isFinishing());
    screen.pause().stop().destroy();
    assertTrue(events.has("closed"));
    await(() -> requests("/belvovik/zone/html") > before);
    ad.destroy();
    other.destroy();
  }

  @Test
  public void aLinkOfTheShownAdThatLeavesTheAppIsReported() throws Exception {
    String store = "market://details?id=com.example.game";
    ResolveInfo storeApp = new ResolveInfo();
    storeApp.activityInfo = new ActivityInfo();
    storeApp.activityInfo.packageName = "com.example.store";
    storeApp.activityInfo.name = "Store";
    // Registering a resolver makes the view intent for the store URI resolvable by another
    // package, which is the case the test expects to be reported as "left".
    shadowOf(context.getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), storeApp);
    BelvovikInterstitial ad = new BelvovikInterstitial("html");
    ActivityController<BelvovikActivity> screen = loadAndShow(ad);

    AdWebView page = screen.get().findViewById(R.id.interstitial_ad);
    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, store);
    assertEquals(store, shadowOf(screen.get()).getNextStartedActivity().getDataString());
    assertTrue(events.has("left"));
    ad.destroy();
    screen.pause().stop().destroy();
  }

  @Test
  public void showBeforeTheAdHasLoadedFailsNotReady() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    BelvovikInterstitial ad = new BelvovikInterstitial("html");
    ad.setAdListener(events);
    ad.show(host);
    // get(0) asserts that NOT_READY is the first event recorded, with no load result before it.
    assertEquals("failed:NOT_READY", events.list.get(0));
    ad.destroy();
  }

  @Test
  public void emptyHtmlIsNoAd() {
    BelvovikInterstitial ad = new BelvovikInterstitial("empty");
    ad.setAdListener(events);
    await(() -> events.has("failed:NO_AD"));
    assertFalse(events.has("loaded"));
  }
}
