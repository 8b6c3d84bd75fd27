/*
 * Shows one full screen ad in its own activity. The ad is either an HTML banner in a web view or a
 * VAST video taken from a per-zone cache, and a rewarded video can add a reward message before and
 * after playback. The owner's listeners arrive through static fields that register() sets before
 * the activity starts; onDestroy and unregister() clear them. The close buttons and the back key
 * all go through onBackPressed, which waits for isCloseAllowed. For a reward-eligible video, the
 * first close swaps in a post-roll reward screen and pays the reward, and the next close finishes.
 */
package com.belvovik.mobileads;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.mobileads.ads.BelvovikRewardedVideo;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.listeners.OnRewardedListener;
import com.belvovik.mobileads.models.BelvovikError;

import java.io.IOException;

/**
 * Activity which shows full screen ads
 */
public final class BelvovikActivity extends AppCompatActivity implements View.OnClickListener {

  /**
   * Static because the activity reads them in onCreate: BelvovikInterstitial.show() calls register()
   * just before startActivity, and the activity can only reach its owner's listeners this way.
   */
  static final String TAG = BelvovikActivity.class.getSimpleName();
  static BelvovikListener adListener;
  static OnRewardedListener rewardedListener;
  /**
   * Key of the owner that last called register(). unregister() clears the listeners only when the
   * caller passes this same key.
   */
  static int viewHash = 0;

  /**
   * True from onCreate to onDestroy. BelvovikInterstitial.show() checks it and refuses to open a
   * second full screen ad.
   */
  private static boolean isDisplayed = false;
  View adView;
  AdContent adContent;
  View closeButton;
  /**
   * Stays -1 until the window first gains focus. The <= 0 check in onWindowFocusChanged keeps that
   * first time, so later focus changes never move the one-second close delay.
   */
  private long windowFocusTime = -1L;
  private String zoneTag;
  /**
   * Set once the post-roll screen is shown, so the next close finishes instead of paying the
   * reward again.
   */
  private boolean isPostRollShown = false;

  public static boolean isDisplayedNow() {
    return isDisplayed;
  }

  /**
   * An intent delivered to this running instance counts as a second ad. It is reported as
   * ALREADY_DISPLAYED, and then this activity closes.
   */
  @Override
  protected final void onNewIntent(Intent intent) {
    if (adListener != null) {
      adListener.onAdFailedToLoad(BelvovikError.ALREADY_DISPLAYED);
    }
    finish();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isDisplayed = true;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Below Jelly Bean the window flag hides the status bar. From Jelly Bean on, the system UI
    // flag does it, and the framework action bar is hidden if one exists.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().getDecorView()
          .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
      ActionBar actionBar = getActionBar();
      if (actionBar != null) {
        actionBar.hide();
      }
    }
    setContentView(R.layout.interstitial);

    // hookup close button
    closeButton = findViewById(R.id.closeButton);
    closeButton.setOnClickListener(this);

    // This key must match the one BelvovikInterstitial.createIntent() writes. The zone tag also
    // selects the video cache that onDestroy clears.
    zoneTag = getIntent().getStringExtra("com.belvovik.mobileads.AbstractAd.AD_ZONE_TAG");

    // Load the ad from intent extras
    adContent = getIntent().getParcelableExtra(AdContent.class.getSimpleName());
    // BannerContent gets a web view and VastResponse gets a video view. Any other content type
    // leaves the container empty.
    if (adContent instanceof BannerContent) {
      // setup banner webview
      AdWebView adWebView = new AdWebView(this, new AdWebView.BannerWebViewListener() {
        @Override
        public String onUrlClicked(String url) {
          // The activity ignores links that BelvovikBrowser cannot open externally, and it reports
          // onAdLeftApplication only after a link has opened.
          if (BelvovikBrowser.canOpenExternally(url)) {
            BelvovikBrowser.openExternally(BelvovikActivity.this, url);
            if (adListener != null) {
              adListener.onAdLeftApplication();
            }
          }
          return null;
        }

        @Override
        public void onWebViewLoaded() {
          // The ad view is already part of the layout
        }
      });
      adWebView.setLayoutParams(new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      addAdView(adWebView);
      adView = adWebView;
      adWebView.loadHtml(((BannerContent) adContent).adHtml);
    } else if (adContent instanceof VastResponse) {
      try {
        VideoAdView videoAd = new VideoAdView(this);
        // The video comes from the static cache for this zone, not from adContent. An IOException
        // thrown here ends up in the catch below.
        videoAd.setupFromStaticCache(zoneTag);
        videoAd.setListener(new VideoListener() {
          @Override
          public void onCloseRequested() {
            setResult(RESULT_OK);
            finish();
          }
        });
        addAdView(videoAd);
        adView = videoAd;
        // The pre-roll screen appears only if the intent carries the rewarded-video extra and the
        // VAST tag is rewarded with a pre-roll message. Otherwise playback starts at once.
        if (getIntent().hasExtra(BelvovikRewardedVideo.class.getSimpleName()) && videoAd.vastTag
            .isRewarded() && videoAd.vastTag.rewardInfo.hasPreRollMessage) {
          final Reward reward = ((VideoAdView) adView).getReward();
          final View layout = getLayoutInflater().inflate(R.layout.video_pre_message, null, false);
          Button button = layout.findViewById(R.id.videoStartButton);
          TextView label = layout.findViewById(R.id.videoRewardLabel);
          ImageView image = layout.findViewById(R.id.videoRewardImage);
          // An empty reward type falls back to the default string.
          String type = TextUtils.isEmpty(reward.type) ? getString(R.string.video_reward_default_type)
              : reward.type;
          // An amount of 0 gives an empty count, so the message has no number. For example, amount
          // 5 with type "coins" fills the format with "5" and "coins".
          String count = reward.amount == 0 ? "" : String.valueOf(reward.amount);
          label.setTypeface(FontHelper.getLabelTypeface(this));
          label.setText(
              String.format(getString(R.string.video_pre_reward_message), count, type));
          button.setTypeface(FontHelper.getButtonTypeface(this));
          button.setText(String.format(getString(R.string.video_reward_start_button)));
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Hide the reward message and start the video
              ((ViewGroup) layout.getParent()).removeView(layout);
              findViewById(R.id.container).setVisibility(View.VISIBLE);
              ((VideoAdView) adView).playVideo();
            }
          });
          if (!TextUtils.isEmpty(reward.imageUrl)) {
            new ImageLoader.ImageLoadTask(reward.imageUrl, image, null).start();
          }
          View close = layout.findViewById(R.id.closeButton);
          close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              setResult(RESULT_OK);
              finish();
            }
          });
          // The ad container is hidden while the pre-roll overlay sits on top. The start button
          // removes the overlay, shows the container again and starts playback.
          findViewById(R.id.container).setVisibility(View.GONE);
          addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
          videoAd.playVideo();
        }
      } catch (IOException e) {
        // Failing to read the cached video is reported as REQUEST_FAILED, and the activity closes
        // without showing anything.
        if (adListener != null) {
          adListener.onAdFailedToLoad(BelvovikError.REQUEST_FAILED);
        }
        finish();
      }
    }
  }

  /**
   * Must be called before startActivity, because onCreate and every callback read these fields. A
   * later call replaces the earlier owner's listeners.
   */
  public static void register(@NonNull BelvovikListener listener,
      @Nullable OnRewardedListener rewardedListener, int viewHash) {
    BelvovikActivity.adListener = listener;
    BelvovikActivity.viewHash = viewHash;
    BelvovikActivity.rewardedListener = rewardedListener;
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && windowFocusTime <= 0) {
      windowFocusTime = System.currentTimeMillis();
    }
  }

  /**
   * Removes any earlier child so the container holds one ad view, then tags that view with the
   * interstitial_ad id.
   */
  private void addAdView(View adView) {
    FrameLayout container = findViewById(R.id.container);
    if (container.getChildCount() > 0) {
      container.removeAllViews();
    }
    container.addView(adView);
    adView.setId(R.id.interstitial_ad);
  }

  @Override
  protected final void onDestroy() {
    // Clean up static cache
    VideoAdView.clearCache(zoneTag, this);
    super.onDestroy();
    // BelvovikInterstitial handles onAdClosed by unregistering and requesting the next ad.
    if (adListener != null) {
      adListener.onAdClosed();
    }
    // Cleared here so BelvovikInterstitial.show() can open the next ad.
    isDisplayed = false;
    if (adView instanceof AdWebView) {
      ((AdWebView) adView).destroy();
    }
    if (adView instanceof VideoAdView) {
      ((VideoAdView) adView).internalDestroy();
    }
    // Clears the listeners whatever the key, unlike unregister().
    adListener = null;
    rewardedListener = null;
  }

  @Override
  public final void onBackPressed() {
    // Until isCloseAllowed is true, back presses and close clicks do nothing.
    if (isCloseAllowed()) {
      // Only the first close of a reward-eligible video takes this branch.
      if (adView instanceof VideoAdView && ((VideoAdView) adView).isRewardEligible()
          && !isPostRollShown) {
        final Reward reward = ((VideoAdView) adView).getReward();
        View layout = getLayoutInflater().inflate(R.layout.video_post_message, null, false);
        TextView label = layout.findViewById(R.id.videoRewardLabel);
        ImageView image = layout.findViewById(R.id.videoRewardImage);

        String type = TextUtils.isEmpty(reward.type) ? getString(R.string.video_reward_default_type)
            : reward.type;
        String count = reward.amount == 0 ? "" : String.valueOf(reward.amount);
        label.setTypeface(FontHelper.getLabelTypeface(this));
        label.setText(
            String.format(getString(R.string.video_post_reward_message), count, type));
        if (TextUtils.isEmpty(reward.imageUrl)) {
          image.setImageResource(R.drawable.reward_default);
        } else {
          new ImageLoader.ImageLoadTask(reward.imageUrl, image, null).start();
        }
        layout.findViewById(R.id.closeButton).setOnClickListener(this);
        // The reward is paid when the post-roll screen is built, before it is displayed.
        if (rewardedListener != null) {
          rewardedListener.onRewarded(reward.toBelvovikReward());
        }
        // Replaces the whole layout, video included. The new close button is routed to onClick,
        // and the next call finishes because isPostRollShown is now true.
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        isPostRollShown = true;
      } else {
        finish();
      }
    }
  }

  /**
   * Needs a recorded focus time at least 1000 ms old, loaded content, and for video a started
   * player. For example, with focus at t=5000 a close at 5600 is ignored and one at 6000 is
   * accepted.
   */
  private boolean isCloseAllowed() {
    return windowFocusTime > 0 && adView != null && adContent != null
        && windowFocusTime + 1000 <= System.currentTimeMillis() && (
        adContent instanceof VastResponse ?
            ((VideoAdView) adView).started :
            true);
  }

  @Override
  public final void onClick(View v) {
    // The main layout and the post-roll layout both use the closeButton id, so either one lands
    // here. The pre-roll close button has its own listener.
    if (v.getId() == R.id.closeButton) {
      onBackPressed();
    }
  }

  /**
   * A mismatched key is ignored, so an owner that is destroyed late cannot clear listeners that a
   * newer owner registered.
   */
  public static void unregister(int viewId) {
    if (viewHash == viewId) {
      viewHash = 0;
      adListener = null;
      rewardedListener = null;
    }
  }
}
