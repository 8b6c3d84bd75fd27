/*
 * Displays a fixed-height banner whose HTML comes from a BannerLoader and renders in an AdWebView
 * child. loadAd builds the loader on first use, for the zone id or for a fixed tag in test mode.
 * Its listener creates the web view on the first response and loads the HTML into it. When the
 * page has loaded, the web view reports onAdLoaded and attaches itself through show(). pause() and
 * resume() reach the loader only when the state actually changes. Saved state carries the loader
 * and viewHash, so a recreated view can render the last response again without a new request.
 */
package com.belvovik.mobileads.ads;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikBrowser;
import com.belvovik.mobileads.AdResponse;
import com.belvovik.mobileads.AdWebView;
import com.belvovik.mobileads.BaseBannerView;
import com.belvovik.mobileads.BannerLoader;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.models.BelvovikError;

public final class BelvovikBannerView extends BaseBannerView {

  private BelvovikListener adListener;
  private BannerLoader loader;
  private AdWebView bannerView;
  private boolean destroyed = false;
  /**
   * Starts true, so a loader created before the first resume() stays paused until then.
   */
  private boolean paused = true;
  /**
   * Registered with BelvovikBrowser under viewHash before an in-app page opens. It forwards
   * browser close and leave events to the ad listener.
   */
  private BelvovikBrowser.BrowserListener browserListener = new BelvovikBrowser.BrowserListener() {
    @Override
    public void onBrowserClosed() {
      if (adListener != null) {
        adListener.onAdClosed();
      }
    }

    @Override
    public boolean onLeftApplication() {
      if (adListener != null) {
        adListener.onAdLeftApplication();
      }
      return true;
    }
  };
  /**
   * Identifies this view to BelvovikBrowser. It is restored from saved state so that registration
   * keeps the same key after recreation.
   */
  private int viewHash = hashCode();

  public BelvovikBannerView(final Context context) {
    this(context, null);
  }

  public BelvovikBannerView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BelvovikBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected final void show() {
    // Adds the web view only while it has no parent, so onAdOpened is reported only when the view
    // is first attached.
    if (bannerView.getParent() == null) {
      addView(bannerView);
      if (adListener != null){
        adListener.onAdOpened();
      }
    }
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Height is always the banner_height dimension and width is whatever the parent offers.
    // Children are measured with that height as EXACTLY, so the web view fills the banner.
    int h = getResources().getDimensionPixelSize(R.dimen.banner_height);
    int w = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(w, h);
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
  }

  @Override protected final void pause() {
    // Returns early when already paused, so the loader is paused only once.
    if (paused) {
      return;
    }
    paused = true;
    if (loader != null) {
      loader.pause();
    }
  }

  @Override protected final void resume() {
    if (!paused) {
      return;
    }
    paused = false;
    if (loader != null) {
      loader.resume();
    }
  }

  @Override
  public final void setAdZoneId(String adZoneId) {
    super.setAdZoneId(adZoneId);
    // Destroys the loader so the next loadAd() builds one for the new zone.
    if (loader != null) {
      loader.destroy();
    }
    loader = null;
  }

  /**
   * After destroy() this only logs. Otherwise it reuses the existing loader and builds one only
   * when there is none.
   */
  public final void loadAd() {
    if (destroyed) {
      Log.e("[Belvovik_SDK]", "This banner instance already has bean destroyed.");
      return;
    }
    if (loader == null) {
      try {
        // A missing zone id fails only outside test mode. The loader stays null, so a later call
        // tries again.
        if (!Belvovik.isTestMode() && TextUtils.isEmpty(adZoneId)) {
          throw new BelvovikError.InvalidZoneException();
        }
        // Test mode always uses the test zone
        String tag;
        if (Belvovik.isTestMode()) {
          tag = "1461185";
        } else {
          tag = adZoneId;
        }
        loader = new BannerLoader(tag);
        loader.listener = createLoaderListener();
      } catch (BelvovikError.InvalidZoneException e) {
        if (adListener != null) {
          adListener.onAdFailedToLoad(BelvovikError.INVALID_ZONE);
        }
        return;
      }
      // A new loader is resumed at once only if this view is already resumed.
      if (!paused) {
        loader.resume();
      }
    }
    loader.load();
  }

  @NonNull
  private BannerLoader.BannerAdListener createLoaderListener() {
    return new BannerLoader.BannerAdListener() {
      @Override
      public void onResponseLoaded(AdResponse response) {
        // The web view is created on the first response and reused for later ones.
        if (bannerView == null) {
          bannerView = createBannerView();
        }
        bannerView.loadHtml(response.html);
      }

      @Override
      public void onResponseFailed(BelvovikError error) {
        if (adListener != null) {
          adListener.onAdFailedToLoad(error);
        }
      }
    };
  }

  @NonNull
  private AdWebView createBannerView() {
    AdWebView bannerView = new AdWebView(getContext(), new AdWebView.BannerWebViewListener() {
      @Override
      public String onUrlClicked(String url) {
        // An in-app browser page is preferred, with a registration under viewHash before opening.
        // External opening is the fallback, and a link that fits neither is dropped.
        if (BelvovikBrowser.canOpenInternally(url)) {
          BelvovikBrowser.register(browserListener, viewHash);
          BelvovikBrowser.open(getContext(), url, viewHash);
          if (adListener != null) {
            adListener.onAdLeftApplication();
          }
        } else if (BelvovikBrowser.canOpenExternally(url)) {
          BelvovikBrowser.openExternally(getContext(), url);
          if (adListener != null) {
            adListener.onAdLeftApplication();
          }
        }
        return null;
      }

      @Override
      public void onWebViewLoaded() {
        if (adListener != null) {
          adListener.onAdLoaded();
        }
        show();
      }
    });
    bannerView.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return bannerView;
  }

  /**
   * True once the loader holds a response and the web view exists, even before the page finishes
   * loading.
   */
  public final boolean isAdReady() {
    return loader != null && loader.response != null && bannerView != null;
  }

  @Override
  public final void destroy() {
    super.destroy();
    BelvovikBrowser.unregister(viewHash);
    if (loader != null) {
      loader.destroy();
      loader = null;
    }
    destroyed = true;
  }

  @Override public final boolean isDestroyed() {return destroyed;}

  public final void setAdListener(BelvovikListener adListener) {
    this.adListener = adListener;
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    return new SavedState(superState, this);
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    viewHash = savedState.viewHash;
    loader = savedState.loader;
    // No loader was saved if no ad had been requested yet
    if (loader == null) {
      return;
    }
    loader.listener = createLoaderListener();
    if (!paused) {
      loader.resume();
    }
    // A new web view is built. A cached response is loaded and shown immediately without a network
    // request.
    bannerView = createBannerView();
    if (loader.response != null) {
      bannerView.loadHtml(loader.response.html);
      show();
      requestLayout();
    }
  }

  /**
   * Holds viewHash and the loader so they survive view recreation.
   */
  static final class SavedState extends BaseSavedState {

    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      @Override
      public SavedState createFromParcel(Parcel source) {
        return new SavedState(source);
      }

      @Override
      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
    private BannerLoader loader;
    private boolean saved = false, restored = false;
    private int viewHash;

    /**
     * Reads fields in the same order writeToParcel writes them: the int viewHash, then the loader,
     * then the flag byte.
     */
    private SavedState(Parcel source) {
      super(source);
      viewHash = source.readInt();
      loader = source.readParcelable(BannerLoader.class.getClassLoader());
      restored = true;
      this.saved = source.readByte() != 0;
    }

    /**
     * Used when saving. It holds references to the live loader, and nothing is copied until
     * writeToParcel runs.
     */
    private SavedState(Parcelable superState, BelvovikBannerView view) {
      super(superState);
      viewHash = view.viewHash;
      loader = view.loader;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(viewHash);
      out.writeParcelable(loader, flags);
      saved = true;
      out.writeByte((byte) (saved ? 1 : 0));
    }
  }
}
