package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.belvovik.mobileads.AbstractAd;
import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikActivity;
import com.belvovik.mobileads.AdContent;
import com.belvovik.mobileads.AdLoadCallback;
import com.belvovik.mobileads.BannerContent;
import com.belvovik.mobileads.VastResponse;
import com.belvovik.mobileads.VideoAdView;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.listeners.OnRewardedListener;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.BelvovikReward;

/**
 * Class for loading and showing full screen ads.
 */
public class BelvovikInterstitial extends AbstractAd {

  OnRewardedListener rewardListener;
  private BelvovikListener adListener;
  private AdContent adContent;
  private int viewHash = hashCode();
  private boolean forceShow = false;
  /**
   * Forwards events to the app listener. onAdLoaded reaches it only while loadPending is set, so
   * the constructor's prefetch stays silent until loadAd(). Clearing the flag gives one
   * notification per loadAd().
   */
  private BelvovikListener internalListener = new BelvovikListener() {
    @Override public void onAdLoaded() {
      if (adListener != null && loadPending) {
        adListener.onAdLoaded();
        loadPending = false;
      }
    }

    // After a close, the next ad is prefetched without setting loadPending, so a later loadAd()
    // can be answered from adContent at once.
    @Override public void onAdClosed() {
      BelvovikActivity.unregister(viewHash);
      requestAd();
      if (adListener != null) {
        adListener.onAdClosed();
      }
    }

    @Override public void onAdFailedToLoad(BelvovikError error) {
      if (adListener != null) {
        adListener.onAdFailedToLoad(error);
      }
    }

    @Override public void onAdOpened() {
      if (adListener != null) {
        adListener.onAdOpened();
      }
    }

    @Override public void onAdLeftApplication() {
      if (adListener != null) {
        adListener.onAdLeftApplication();
      }
    }
  };
  private boolean loadPending = false;

  /**
   * Init Belvovik full screen ad manager.
   *
   * @param zoneId Belvovik zone id
   */
  public BelvovikInterstitial(String zoneId) {
    super(zoneId);
    requestAd();
  }

  /**
   * Starts loading an ad. Please listen to events via {@link #setAdListener(BelvovikListener)}.
   */
  public void loadAd() {
    loadPending = true;
    requestAd();
  }

  private void requestAd() {
    // Content already loaded is reported again instead of making a new request.
    if (adContent != null) {
      onAdLoaded(adContent);
    } else {
      loadContent(new AdLoadCallback() {
        @Override
        public <T extends AdContent> void onTypedLoaded(T result) {
          // A response of an unexpected type is reported as INVALID_ZONE.
          if (!isExpectedType(result)) {
            Log.e("[Belvovik_SDK]", "The loaded ad is of wrong type");
            internalListener.onAdFailedToLoad(BelvovikError.INVALID_ZONE);
          } else {
            onAdLoaded(result);
          }
        }

        @Override
        public void onRequestFailed(BelvovikError error) {
          internalListener.onAdFailedToLoad(error);
        }
      });
    }
  }

  /**
   * Accepts a banner or a non-rewarded VAST response. Protected so a subclass can accept other
   * types.
   */
  protected boolean isExpectedType(AdContent response) {
    return response.getContentType() == BannerContent.class
        || (response.getContentType() == VastResponse.class && !((VastResponse) response).isRewarded());
  }

  public void onAdLoaded(AdContent adContent) {
    this.adContent = adContent;
    // A banner with empty HTML is reported as NO_AD.
    if (this.adContent instanceof BannerContent && TextUtils.isEmpty(
        ((BannerContent) this.adContent).adHtml)) {
      internalListener.onAdFailedToLoad(BelvovikError.NO_AD);
    } else {
      internalListener.onAdLoaded();
    }
  }

  /**
   * Sets the listener for ad events
   *
   * @param adListener implementation of {@link BelvovikListener}
   */
  public void setAdListener(BelvovikListener adListener) {
    this.adListener = adListener;
  }

  /**
   * Check if full screen ad has been loaded and can be shown. <p> Please note, that you should
   * always call this method before trying to show full screen ad
   *
   * @return true - if ad had been loaded, false - if ad has not been loaded or ad has already been
   * shown
   */
  public boolean isAdReady() {
    // Video content also needs a valid cache entry for this zone before it counts as ready.
    return adContent != null && (!(adContent instanceof VastResponse) || VideoAdView.isCacheValid(
        getAdZoneId(), Belvovik.getContext()));
  }

  /**
   * Shows the full screen ad loaded by {@link #loadAd()}. Reports an error to the listener
   * if no ad is ready or a full screen ad is already displayed.
   */
  public void show(Activity activity) {
    if (!isAdReady()) {
      Log.e("[Belvovik_SDK]", "You need to request ad and wait for it to be loaded before trying to display it");
      internalListener.onAdFailedToLoad(BelvovikError.NOT_READY);
    } else if (BelvovikActivity.isDisplayedNow()) {
      Log.e("[Belvovik_SDK]", "Can't display more than one full screen ad at same time");
      internalListener.onAdFailedToLoad(BelvovikError.ALREADY_DISPLAYED);
    } else {
      // Must come before startActivity because the activity reads the listeners in onCreate.
      // adContent is cleared only after createIntent has copied it into the intent.
      BelvovikActivity.register(internalListener, rewardListener, viewHash);
      activity.startActivity(createIntent(activity));
      // Loaded content is shown only once
      adContent = null;
    }
  }

  protected Intent createIntent(Activity activity) {
    Intent intent = new Intent(activity, BelvovikActivity.class);
    intent.putExtra("com.belvovik.mobileads.AbstractAd.AD_ZONE_TAG", getAdZoneId());
    intent.putExtra(AdContent.class.getSimpleName(), adContent);
    intent.putExtra("com.belvovik.mobileads.view_hash_extra", viewHash);
    return intent;
  }

  public @Override void destroy() {
    super.destroy();
    BelvovikActivity.unregister(viewHash);
    adListener = null;
    internalListener = null;
    adContent = null;
  }

  public Parcelable onSaveInstanceState() {
    // Null when nothing is loaded or the content has already been shown.
    return adContent;
  }

  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof AdContent) {
      adContent = (AdContent) state;
    } else {
      Log.e("[Belvovik_SDK]", "Error restoring interstitial state");
    }
  }

  /**
   * Returns reward of this ad. Returns null if there is no reward for this ad
   *
   * @return {@link BelvovikReward} object
   */
  public
  @Nullable BelvovikReward getAdReward() {
    // Only VAST content carrying reward info yields a reward. Banners and plain videos give null.
    return !(adContent instanceof VastResponse) ?
        null :
        ((VastResponse) adContent).rewardInfo == null ?
            null :
            ((VastResponse) adContent).rewardInfo.toBelvovikReward();
  }
}
