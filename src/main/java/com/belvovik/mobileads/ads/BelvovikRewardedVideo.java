package com.belvovik.mobileads.ads;

import android.app.Activity;
import android.content.Intent;

import com.belvovik.mobileads.AdContent;
import com.belvovik.mobileads.VastResponse;
import com.belvovik.mobileads.listeners.OnRewardedListener;

/**
 * A video interstitial that gives a reward once watched to the end. Its screen shows the reward
 * before the video (when the ad asks for it) and after it.
 */
public final class BelvovikRewardedVideo extends BelvovikInterstitial {

  public BelvovikRewardedVideo(String zoneId) {
    super(zoneId);
  }

  public void setRewardedListener(OnRewardedListener rewardListener) {
    this.rewardListener = rewardListener;
  }

  /**
   * Accepts only a rewarded VAST response.
   */
  @Override
  protected boolean isExpectedType(AdContent response) {
    // Compares the exact class, so a subclass of VastResponse is refused even when rewarded; the
    // cast runs only after that check passes.
    return response.getContentType() == VastResponse.class && ((VastResponse) response).isRewarded();
  }

  @Override
  protected Intent createIntent(Activity activity) {
    Intent intent = super.createIntent(activity);
    // The extra is keyed by this class's simple name and tells the started screen it shows a
    // rewarded video.
    intent.putExtra(BelvovikRewardedVideo.class.getSimpleName(), true);
    return intent;
  }
}
