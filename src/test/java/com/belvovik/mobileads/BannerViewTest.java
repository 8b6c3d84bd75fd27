/*
 * Drives BelvovikBannerView under Robolectric. Each test builds a fresh host activity holding the
 * banner, loads an ad from a named zone, and checks the listener events in events and the request
 * counts from requests. The cases are a load followed by a click into BelvovikBrowser, a banner
 * restored from parceled state without a second request, a zone with no ad, and a zone changed
 * mid-load. page reaches the private bannerView field by reflection, so renaming that field breaks
 * these tests.
 */
package com.belvovik.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.webkit.WebViewClient;
import com.belvovik.mobileads.ads.BelvovikBannerView;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BannerViewTest extends BelvovikTestBase {

  private Activity host;

  /** A banner of the zone, on screen in an activity. */
  private BelvovikBannerView banner(String zone) {
    // Each call replaces host, so the started-activity checks look at the latest banner's
    // activity.
    host = Robolectric.buildActivity(Activity.class).setup().get();
    BelvovikBannerView banner = new BelvovikBannerView(host);
    // Android saves and restores view state only for views with an id, so the restore test depends
    // on this.
    banner.setId(7);
    banner.setAdZoneId(zone);
    banner.setAdListener(events);
    host.setContentView(banner);
    return banner;
  }

  private static AdWebView page(BelvovikBannerView banner) throws Exception {
    java.lang.reflect.Field field = BelvovikBannerView.class.getDeclaredField("bannerView");
    field.setAccessible(true);
    return (AdWebView) field.get(banner);
  }

  @Test
  public void bannerLoadsShowsAndOpensItsClickInTheInAppBrowser() throws Exception {
    BelvovikBannerView banner = banner("html");
    banner.loadAd();
    await(banner::isAdReady);
    AdWebView page = page(banner);
    WebViewClient client = shadowOf(page).getWebViewClient();
    // The shadow web view never finishes a page by itself, so the test signals it by hand before
    // expecting the page as the banner's first child.
    client.onPageFinished(page, null);
    assertEquals(page, banner.getChildAt(0));

    client.shouldOverrideUrlLoading(page, Belvovik.getServerUrl() + "/landing");
    Intent browser = shadowOf(host).getNextStartedActivity();
    assertEquals(BelvovikBrowser.class.getName(), browser.getComponent().getClassName());
    // Destroying the browser activity closes it, which completes the expected loaded, opened,
    // left, closed sequence.
    Robolectric.buildActivity(BelvovikBrowser.class, browser).setup().destroy();
    assertEquals(Arrays.asList("loaded", "opened", "left", "closed"), events.list);
  }

  @Test
  public void aRecreatedBannerShowsItsAdAgainWithoutANewRequest() throws Exception {
    BelvovikBannerView banner = banner("html");
    banner.loadAd();
    await(banner::isAdReady);

    // the saved state goes through a parcel, as when the app's process is recreated
    SparseArray<Parcelable> views = new SparseArray<>();
    banner.saveHierarchyState(views);
    Bundle saved = new Bundle();
    saved.putSparseParcelableArray("views", views);
    // Writing the bundle out and reading it back forces real serialization of the banner's state,
    // not a bundle holding the same objects.
    Parcel parcel = Parcel.obtain();
    saved.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
    // Unparceling the banner's saved state needs a class loader that knows the SDK's classes.
    restored.setClassLoader(getClass().getClassLoader());

    BelvovikBannerView again = banner("html");
    again.restoreHierarchyState(restored.getSparseParcelableArray("views"));
    assertTrue(shadowOf(page(again)).getLastLoadDataWithBaseURL().data.contains("/belvovik/landing"));
    assertEquals(page(again), again.getChildAt(0));
    // One request for the zone in all shows the restored banner reused its saved ad.
    assertEquals(1, requests("/belvovik/zone/html"));
  }

  @Test
  public void anEmptyBannerIsNoAd() {
    banner("empty").loadAd();
    await(() -> events.has("failed:NO_AD"));
  }

  @Test
  public void aZoneChangedDuringALoadHearsOnlyTheNewZone() throws Exception {
    BelvovikBannerView banner = banner("empty");
    banner.loadAd();
    banner.setAdZoneId("html");
    banner.loadAd();
    await(() -> banner.isAdReady() && requests("/belvovik/zone/empty") > 0);
    // The wait and the main-looper idle give a late reply for the stale empty zone time to be
    // delivered. The empty list then shows it never reached the listener.
    Thread.sleep(300);
    shadowOf(getMainLooper()).idle();
    assertEquals(Arrays.asList(), events.list);
  }
}
