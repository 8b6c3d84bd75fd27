/*
 * Shows a cached VAST video ad with skip, mute and redirect controls that fade in on a touch and
 * fade out 2 s later. Once playback ends or is skipped, it shows an end card built from the
 * companion ad, and it sends tracking pings with their URL macros filled in. Static cacheVideo
 * downloads one media file and the raw VAST text for a webid, isCacheValid keeps them for one
 * hour, and clearCache removes them; setupFromStaticCache reads the same files back, so cacheVideo
 * must have run first. VideoCallbacks and the click listeners act on the shared package fields,
 * and pausing and resuming follow visibility, window focus and attachment. SavedState carries the
 * ad, the playhead and the end card state across recreation.
 */
package com.belvovik.mobileads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovik.mobileads.ui.CircleProgress;
import com.belvovik.mobileads.ui.CustomVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;

public class VideoAdView extends RelativeLayout {

    /**
     * Preferences file that holds, for each webid, the cached media URL under webid + "vd" and the
     * save time in milliseconds under webid + "tm".
     */
    public static final String PREFS_NAME = "VideoAdView2";


    public CustomVideoView videoView;
    public CircleProgress progressBar;
    /**
     * hasCompanionAd and the redirect click throw IllegalStateException while this is null;
     * setupFromStaticCache or onRestoreInstanceState sets it.
     */
    public VastResponse vastTag;

    /**
     * A random whole number from 0 to 99,999,999 in text form, put in place of [CACHEBUSTING];
     * each view has one value, and it is kept across state restore.
     */
    private String cacheBuster;
    /**
     * Media file URL read from preferences, put in place of [ASSETURI] while the end card is
     * hidden.
     */
    public String assetUri;
    public VideoAdListener listener;
    /**
     * VideoCallbacks sets this 1.5 s after playback completes; canSkip needs it true before the
     * skip button works.
     */
    public boolean started;
    /**
     * Id that browserListener is registered and unregistered under; it comes from the hosting
     * Activity's intent or from saved state.
     */
    int callbackId;
    boolean controlsVisible;

    /**
     * Set when the view is hidden, loses focus or is detached while the player is running; while
     * it is set, a return of visibility, focus or attachment calls resumeVideo.
     */
    private boolean resumeOnAttach;
    /**
     * Set on completion; after that, later starts send no impression pings.
     */
    boolean completed;

    /**
     * Playhead in milliseconds restored from saved state; the next playVideo seeks to it and
     * resets it to -1, which means there is nothing to seek to.
     */
    private int savedPosition;
    /**
     * Starts true, so pauseVideo does nothing until playVideo has run; it keeps pause and resume
     * from firing PAUSE or RESUME twice in a row.
     */
    private boolean paused;

    /**
     * Bytes per second measured on the last cacheVideo download, shared by every view in the
     * process; zero or below means unknown, and then cacheVideo takes the first media file after
     * sorting.
     */
    private static float downloadSpeed = -1.0F;

    TextView skipButton;
    Button redirectButton;
    private ImageView muteButton;

    /**
     * Created lazily by VideoCallbacks when playback ends without a companion ad, then reused.
     */
    AppCompatImageView playButton;
    /**
     * Built on the first showEndCard call that yields a widget; later calls only make it visible.
     */
    View endCardView;



    public VideoAdView(@NonNull Context context) {
        super(context);

        this.cacheBuster = String.valueOf((int) (Math.random() * 1e8));

        this.assetUri = null;
        this.started = false;
        this.controlsVisible = true;

        this.resumeOnAttach = false;
        this.completed = false;

        this.savedPosition = -1;
        this.paused = true;

        // Inflation must come before bindViews, which finds the children by id.
        LayoutInflater.from(getContext()).inflate(R.layout.video_ad_view, this);

        bindViews();

        FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoViewParams.gravity = Gravity.CENTER;
        videoView.setLayoutParams(videoViewParams);

        skipButton.setTypeface(FontHelper.getSecondaryTypeface(getContext()));
    }


    /**
     * Decides both which tracking list dispatchTrackingEvent uses and how replaceMacros fills
     * [CONTENTPLAYHEAD] and [ASSETURI].
     */
    private boolean isEndCardVisible() {
        return endCardView != null && endCardView.getVisibility() == VISIBLE;
    }

    /**
     * Builds the end card on the first call and shows it; a null companion does nothing. Resources
     * are tried in order: HTML, then iframe, then a static resource whose creative type starts
     * with "image". A companion that yields none of these leaves endCardView null, so the next
     * call tries again.
     */
    void showEndCard(Companion companionAd) {
        if (companionAd != null) {
            if (endCardView == null) {
                View widget = null;
                if (companionAd != null) {
                    if (!TextUtils.isEmpty(companionAd.htmlResource)) {
                        widget = createAdView(companionAd.htmlResource);
                    }
                    else if (!TextUtils.isEmpty(companionAd.iframeResource)) {
                        widget = createAdView(companionAd.iframeResource);
                    }
                    else if (companionAd.staticResource != null) {
                        Companion.StaticResource staticResource =
                                companionAd.staticResource;
                        // A static resource of any other creative type gives no widget, so no end
                        // card appears.
                        if (staticResource.creativeType != null
                                && staticResource.creativeType.startsWith("image")) {
                            String clickThrough = companionAd.clickThrough;
                            FrameLayout.LayoutParams progressParams =
                                    new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            progressParams.gravity = Gravity.CENTER;
                            ProgressBar progress = new ProgressBar(getContext());
                            progress.setLayoutParams(progressParams);
                            ImageView image = new ImageView(getContext());
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            String url = staticResource.url;
                            // The callback keeps this view and the click-through URL, which
                            // CompanionClickListener later reads.
                            CompanionLoadCallback callback =
                                    new CompanionLoadCallback(this, clickThrough, image);
                            // Loading starts here while the card is built; the spinner is added
                            // before the image, so it sits under the image in the same layout.
                            new ImageLoader.ImageLoadTask(url, image, callback).start();
                            RelativeLayout layout = new RelativeLayout(getContext());
                            layout.setBackgroundColor(Color.BLACK);
                            // Being clickable, the card takes taps itself instead of letting them
                            // reach the views beneath it.
                            layout.setClickable(true);
                            layout.addView(progress);
                            layout.addView(image);
                            widget = layout;

                        }
                    }
                }
                FrameLayout layoutEndCard = null;
                if (widget != null) {
                    layoutEndCard = new FrameLayout(getContext());
                    layoutEndCard.addView(widget);

                    // A refresh icon in the top-left corner runs RetryClickListener for this view;
                    // the icon_spacing padding enlarges its touch area.
                    RetryClickListener retryListener = new RetryClickListener(this);

                    int margin = getResources().getDimensionPixelOffset(R.dimen.icon_spacing);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                    ImageView retryView = new ImageView(getContext());
                    retryView.setImageResource(R.drawable.ic_refresh);
                    retryView.setLayoutParams(params);
                    retryView.setPadding(margin, margin, margin, margin);
                    retryView.setOnClickListener(retryListener);
                    layoutEndCard.addView(retryView);
                }
                endCardView = layoutEndCard;
                if (endCardView == null) {
                    return;
                }

                // The card is added hidden and then made visible below, so the first call and
                // later calls share the same final step.
                endCardView.setVisibility(GONE);
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Added last, the card is drawn over the video and the controls.
                addView(endCardView, params);
            }
            endCardView.setVisibility(VISIBLE);
        }
    }

    /**
     * Finds the children and wires their click and touch listeners; onRestoreInstanceState calls
     * it again after a restore.
     */
    private void bindViews() {
        progressBar = findViewById(R.id.progressBar);

        videoView = findViewById(R.id.videoView);
        redirectButton = findViewById(R.id.redirectButton);

        skipButton = findViewById(R.id.skipButton);
        muteButton = findViewById(R.id.muteButton);

        skipButton.setOnClickListener(clickListener);
        redirectButton.setOnClickListener(clickListener);
        muteButton.setOnClickListener(clickListener);

        // The listener returns false, so the overlay never consumes the touch. In any player state
        // other than -1, 0, 1 and 5, each touch shows the controls and restarts the 2-second hide
        // timer.
        findViewById(R.id.overlay).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoView != null) {
                    int state = videoView.getCurrentState();
                    if (state != -1 && state != 0
                            && state != 5
                            && state != 1) {
                        setIsControlsVisible(true);
                        // Cancelling first keeps a single hide task pending, so repeated touches
                        // push the hide back to 2 s after the last touch.
                        cancelHideControls();
                        postDelayed(hideControlsTask, 2000L);
                    }
                }
                return false;
            }
        });
    }

    /**
     * One listener serves the skip, redirect and mute buttons, chosen by view id.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.skipButton) {
                // Skipping needs a companion ad and started set. The pause goes straight to the
                // player, so no PAUSE tracker fires and paused keeps its value.
                if (canSkip()) {
                    videoView.pause();
                    videoView.seekTo(0);
                    if (listener != null) {
                        listener.onPlaybackCompleted();
                    }
                    // COMPLETE fires before showEndCard; if the card was hidden, the creative's
                    // trackers get it rather than the companion's.
                    dispatchTrackingEvent(TrackingEvent.EventType.COMPLETE);
                    showEndCard(vastTag.companion);
                }
            } else if (id == R.id.redirectButton) {
                if (vastTag == null) {
                    throw new IllegalStateException("VAST tag has not been set up");
                }
                if (vastTag.creative != null
                        && vastTag.creative.videoClicks != null
                        && !TextUtils.isEmpty(vastTag.creative.videoClicks.clickThroughUrl)) {
                    String url = vastTag.creative.videoClicks.clickThroughUrl;
                    // Same choice as CompanionClickListener: the listener is told before the
                    // in-app browser opens, or after an outside app is asked; a URL neither
                    // accepts does nothing.
                    if (BelvovikBrowser.canOpenInternally(url)) {
                        if (listener != null) {
                            listener.onRedirect();
                        }
                        BelvovikBrowser.register(browserListener, callbackId);
                        BelvovikBrowser.open(getContext(), url, callbackId);
                    } else if (BelvovikBrowser.canOpenExternally(url)) {
                        BelvovikBrowser.openExternally(getContext(), url);
                        if (listener != null) {
                            listener.onRedirect();
                        }
                    }
                }
            } else if (id == R.id.muteButton) {
                // The current state is read from the player's muted flag, so the icon follows the
                // player, and each toggle fires MUTE or UNMUTE.
                if (videoView.muted) {
                    videoView.unmute();
                    muteButton.setImageResource(R.drawable.ic_unmute);
                    dispatchTrackingEvent(TrackingEvent.EventType.UNMUTE);
                } else {
                    videoView.mute();
                    muteButton.setImageResource(R.drawable.ic_mute);
                    dispatchTrackingEvent(TrackingEvent.EventType.MUTE);
                }
            }
        }
    };

    /**
     * Registered with BelvovikBrowser under callbackId; it forwards a browser close to the ad
     * listener, and isAlive always answers true.
     */
    BelvovikBrowser.BrowserListener browserListener = new BelvovikBrowser.BrowserListener() {
        @Override
        public void onBrowserClosed() {
            if (listener != null) {
                listener.onBrowserClosed();
            }
        }

        @Override
        public boolean isAlive() {
            return true;
        }
    };

    /**
     * Showing fades the skip button in only when canSkip holds, and canSkip reaches
     * hasCompanionAd, so vastTag must be set; hiding fades all three controls out.
     */
    public void setIsControlsVisible(boolean isVisible) {
        controlsVisible = isVisible;

        if (isVisible) {
            if (canSkip()) {
                fadeIn(skipButton);
            }
            fadeIn(muteButton);
            fadeIn(progressBar);
        } else {
            fadeOut(muteButton);
            fadeOut(skipButton);
            fadeOut(progressBar);
        }
    }


    private boolean canSkip() {
        return hasCompanionAd() && started;
    }

    /**
     * Throws IllegalStateException while vastTag is null, so callers need the ad set up first.
     */
    final boolean hasCompanionAd() {
        if (vastTag == null) {
            throw new IllegalStateException("VAST tag has not been set up");
        } else
            return vastTag.companion != null;
    }

    /**
     * Removes any pending hideControlsTask from this view's message queue.
     */
    final void cancelHideControls() {
        removeCallbacks(hideControlsTask);
    }

    /**
     * Fades a VISIBLE view to transparent over 1.5 s and marks it GONE at the end; a view that is
     * not VISIBLE is left alone. If an alpha animation has already started on it, the fade begins
     * from the alpha that animation has reached.
     */
    private void fadeOut(final View v) {
        if (v != null && v.getContext() != null && v.getVisibility() == VISIBLE) {
            float startAlpha = 1;
            if (v.getAnimation() != null && v.getAnimation() instanceof AlphaAnimation && v.getAnimation()
                    .getStartTime() > 0) {
                final Transformation transformation = new Transformation();
                AlphaAnimation alphaAnimation = (AlphaAnimation) v.getAnimation();
                // Samples the running animation at the current time to obtain the alpha it has
                // reached.
                alphaAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                startAlpha = transformation.getAlpha();
            }

            AlphaAnimation fadeOut = new AlphaAnimation(startAlpha, 0);
            fadeOut.setDuration(1500);
            fadeOut.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(GONE);
                }
            });
            v.startAnimation(fadeOut);
        }
    }

    /**
     * Mirrors fadeOut over 0.5 s, for views that are not yet VISIBLE. Example: a fade-out
     * interrupted at alpha 0.4 makes this fade run from 0.4 to 1 instead of jumping to 0 first.
     */
    void fadeIn(final View v) {
        if (v != null && v.getContext() != null && v.getVisibility() != VISIBLE) {
            float startAlpha = 0;
            if (v.getAnimation() != null && v.getAnimation() instanceof AlphaAnimation && v.getAnimation()
                    .getStartTime() > 0) {
                final Transformation transformation = new Transformation();
                AlphaAnimation alphaAnimation = (AlphaAnimation) v.getAnimation();
                alphaAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                startAlpha = transformation.getAlpha();
            }

            AlphaAnimation fadeIn = new AlphaAnimation(startAlpha, 1);
            fadeIn.setDuration(500);
            fadeIn.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(VISIBLE);
                }
            });
            // The view is made visible before the animation starts, because a view that is not
            // VISIBLE is not drawn and the fade would not be seen.
            v.setVisibility(VISIBLE);
            v.startAnimation(fadeIn);
        }
    }


    /**
     * Downloads one media file of the ad and writes it and the raw VAST text to the cache dir
     * under webid + "vd" and webid + "vst", recording the URL and the time in preferences. Any
     * earlier cache for the webid is cleared first, and an ad without media files stores nothing.
     * Blocking network and file I/O run on the caller's thread.
     */
    public static void cacheVideo(String webid, VastResponse vastTag, String vastTagStr, Context context) throws IOException {
        clearCache(webid, context);
        if (vastTag != null && vastTag.creative != null
                && vastTag.creative.mediaFiles != null
                && vastTag.creative.mediaFiles.length != 0) {
            MediaFile videoFile;
            VastCreative creative = vastTag.creative;
            int index = 0;
            if (creative != null) {
                MediaFile[] files = creative.mediaFiles;
                if (files != null && files.length != 0) {
                    if (files.length == 1) {
                        index = 0;
                    } else {
                        // Sorts by MediaFile's natural order in place, so the creative's array
                        // keeps the new order and index 0 becomes the fallback pick.
                        Arrays.sort(files);
                        // With no measured speed yet, the first file after sorting is used without
                        // any size requests.
                        if (downloadSpeed <= 0) {
                            index = 0;
                        } else {
                            for (int i = 0; i < files.length; i++) {
                                // Each candidate costs one HTTP request for its Content-Length. A
                                // candidate answered without one (e.g. chunked) has no known size
                                // and is passed over.
                                String contentLength = HttpUtils.request(new URL(files[i].url)).getHeader("Content-Length");
                                double fileSize = contentLength == null ? Double.POSITIVE_INFINITY : Double.parseDouble(contentLength);
                                // A file qualifies if it would download within about 10 s at the
                                // last speed, and among the qualifying files the highest bitrate
                                // wins; index 0 stays the pick if none qualifies, whatever its
                                // size. Example: at 500,000 B/s the limit is 5,000,000 bytes, so a
                                // 4,000,000-byte file at 1,200 kbps beats index 0 at 800 kbps,
                                // while a 6,000,000-byte file is passed over.
                                if (fileSize < downloadSpeed * 10 && files[i].bitrate > files[index].bitrate) {
                                    index = i;
                                }
                            }
                        }
                    }
                }
            }
            videoFile = vastTag.creative.mediaFiles[index];

            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // The URL and timestamp are saved before the download; a download that fails partway
            // clears them and the files again, so isCacheValid does not report it as valid.
            edit.putString(webid + "vd", videoFile.url);
            edit.putLong(webid + "tm", System.currentTimeMillis());
            // commit writes synchronously, so both keys are stored before the download begins.
            edit.commit();

            File file = null;
            long startTime = System.currentTimeMillis();
            try {
                file = new File(FileCache.getCacheDir(context), webid + "vd");
                InputStream inputStream = new URL(videoFile.url).openStream(); // Throws exception
                OutputStream outputStream = new FileOutputStream(file);

                // The download time is measured around this copy to update downloadSpeed.
                FileCache.copy(inputStream, outputStream);
            } catch (Throwable e) {
                // On any failure the speed is still estimated from the bytes that arrived, then
                // the webid's cache is cleared and the error is rethrown to the caller.
                if (file != null && file.exists()) {
                    long endTime = System.currentTimeMillis() - startTime;
                    downloadSpeed = (float) file.length() / (endTime / 1000f);
                } else {
                    downloadSpeed = -1;
                }
                clearCache(webid, context);
                throw e;
            }

            OutputStream outputStream;
            if (file.exists()) {
                long endTime = System.currentTimeMillis() - startTime;
                // endTime is elapsed milliseconds, turned into seconds to give bytes per second.
                // Example: 2,000,000 bytes in 4,000 ms gives 500,000 B/s, the figure the next
                // choice among several files compares against.
                downloadSpeed = (float) file.length() / (endTime / 1000f);
            } else {
                downloadSpeed = -1;
            }
            // The VAST text is stored as UTF-8 bytes so that setupFromStaticCache can parse the
            // same response again.
            File fileVast = new File(FileCache.getCacheDir(context), webid + "vst");
            outputStream = new FileOutputStream(fileVast);

            InputStream inputStreamVast = new ByteArrayInputStream(vastTagStr.getBytes("UTF-8"));
            FileCache.copy(inputStreamVast, outputStream);
        }
    }


    /**
     * The cache is valid for one hour after the time cacheVideo recorded; an older entry clears
     * the webid's cache and returns false. Example: saved at t, a check at t + 3,600,000 ms still
     * passes, and one millisecond later it fails. A missing time reads as -1, which is far more
     * than an hour in the past.
     */
    public static boolean isCacheValid(String webid, Context context) {
        boolean cacheValid;
        long videoSavedTm = -1;
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        videoSavedTm = prefs.getLong(webid + "tm", videoSavedTm);
        if (System.currentTimeMillis() > videoSavedTm + 3600 * 1000) {
            clearCache(webid, context);
            cacheValid = false;
        } else {
            cacheValid = true;
        }
        return cacheValid;
    }

    /**
     * Removes both preference keys and both cached files for the webid; files that are not there
     * are skipped.
     */
    public static void clearCache(String webid, Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(webid + "vd");
        edit.remove(webid + "tm");
        edit.commit();
        File cacheDir = FileCache.getCacheDir(context);
        if (cacheDir.exists()) {
            File file = new File(cacheDir, webid + "vst");
            if (file.exists()) {
                file.delete();
            }
            file = new File(cacheDir, webid + "vd");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Chooses big or medium sizing for the redirect button from the empty band above or below the
     * video, then centres the button when the view is taller than wide and right-aligns it
     * otherwise.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (videoView != null && redirectButton != null) {
            requestLayout();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redirectButton.getLayoutParams();
            // Example: a view 1,920 px tall with a video 1,080 px tall leaves a band of (1920 -
            // 1080) / 2 = 420 px, so the big size is used when button_big_height is 210 px or
            // less.
            if ((getMeasuredHeight() - videoView.getMeasuredHeight())/2 >= 2 * getResources().getDimensionPixelSize(R.dimen.button_big_height)) {
                redirectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_big_text));
                params.width = getResources().getDimensionPixelSize(R.dimen.button_big_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.button_big_height);
            } else
            {
                redirectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.button_medium_text));
                params.width = getResources().getDimensionPixelSize(R.dimen.button_medium_width);
                params.height = getResources().getDimensionPixelSize(R.dimen.button_medium_height);
            }

            // Passing 0 turns the other rule off, so a change of orientation does not leave both
            // rules set.
            if (getMeasuredHeight() > getMeasuredWidth()) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            } else {
                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            }
            redirectButton.setTypeface(FontHelper.getPrimaryTypeface(getContext()));
            // Posted rather than run here, ResizeRunnable runs after this callback has returned.
            post(new ResizeRunnable(this));
        }
    }


    /**
     * Wraps companion HTML or iframe content in an AdWebView whose link clicks take the same
     * in-app-or-outside browser choice as the redirect button. Content that is a valid URL is
     * loaded as a page; anything else is loaded as an HTML string.
     */
    private View createAdView(String content) {
        final AdWebView adView = new AdWebView(getContext(), new AdWebView.BannerWebViewListener() {
            @Override
            public String onUrlClicked(String url) {
                // The id is read from the hosting Activity's intent on each click, so the view's
                // context must be an Activity.
                int callbackId = ((Activity) getContext()).getIntent().getIntExtra("com.belvovik.mobileads.view_hash_extra", 0);
                if (BelvovikBrowser.canOpenInternally(url)) {
                    if (listener != null) {
                        listener.onRedirect();
                    }
                    BelvovikBrowser.register(browserListener, callbackId);
                    BelvovikBrowser.open(getContext(), url, callbackId);

                } else if (BelvovikBrowser.canOpenExternally(url)) {
                    BelvovikBrowser.openExternally(getContext(), url);
                    if (listener != null) {
                        listener.onRedirect();
                    }
                }
                return null;
            }

            @Override
            public void onWebViewLoaded() {
            }
        });


        if (URLUtil.isValidUrl(content)) {
            adView.loadUrl(content);
        } else {
            adView.loadDataWithBaseURL("blarg://ignored", content, "text/html", "utf-8", "");
        }
        return adView;
    }

    /**
     * Sets the view up from what cacheVideo stored for this webid: the VAST text, the video file
     * and the media file's URL, which stands for [ASSETURI]. The callback id comes from the
     * hosting Activity's intent.
     */
    public void setupFromStaticCache(String webid) throws IOException {
        // The file names and the preference key match the ones cacheVideo writes, so the two must
        // change together.
        File cacheDir = FileCache.getCacheDir(getContext());
        vastTag = new VastResponse(FileCache.read(new File(cacheDir, webid + "vst")));
        assetUri = getContext().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(webid + "vd", null);
        setCallbackId(((Activity) getContext()).getIntent().getIntExtra("com.belvovik.mobileads.view_hash_extra", 0));
        // Player events reach VideoCallbacks, and playback progress reaches SkipProgressListener
        // through the tracker, before the video path is given.
        videoView.setListener(new VideoCallbacks(this));
        videoView.setProgressTracker(new ProgressTracker(new SkipProgressListener(this)));
        videoView.setVideoPath(new File(cacheDir, webid + "vd").getPath());
    }

    /**
     * Stops the player and the pending control fades and drops the browser listener; the view is
     * not used again.
     */
    public void internalDestroy() {
        // Cancelling the hide task first keeps it from fading controls on a view that is being
        // torn down.
        cancelHideControls();
        if (videoView.progressTracker != null) {
            videoView.progressTracker.release();
        }
        videoView.releasePlayer(true);
        BelvovikBrowser.unregister(callbackId);
    }

    private void setCallbackId(int callbackId) {
        this.callbackId = callbackId;
    }

    /**
     * Type 0 is never sent. While the end card shows, the companion's trackers get the event;
     * otherwise the creative's do, so the same event type goes to different lists before and after
     * the card appears.
     */
    void dispatchTrackingEvent(int eventType) {
        if (eventType != 0) {
            if (isEndCardVisible()) {
                if (hasCompanionAd()) {
                    fireTrackingEvents(eventType, vastTag.companion.trackingEvents);
                }
            } else {
                if (vastTag != null && vastTag.creative != null) {
                    fireTrackingEvents(eventType, vastTag.creative.trackingEvents);
                }
            }
        }
    }

    private void fireTrackingEvents(int eventType, TrackingEvent[] trackingEvents) {
        if (trackingEvents != null) {
            for (TrackingEvent event : trackingEvents) {
                // Every tracker whose event name maps to this type is pinged, so a type listed
                // twice is pinged twice.
                if (TrackingEvent.EventType.fromName(event.event) == eventType) {
                    HttpUtils.ping(replaceMacros(event.url));
                }
            }
        }
    }

    /**
     * [CACHEBUSTING] always gets this view's number. With the end card showing, [CONTENTPLAYHEAD]
     * becomes empty and [ASSETURI] becomes the companion's HTML, else its iframe, else its static
     * resource URL. Otherwise the playhead is the video position as hh:mm:ss.mmm and [ASSETURI] is
     * the cached media URL.
     */
    String replaceMacros(String eventUrl) {
        String url = eventUrl.replaceAll("\\[CACHEBUSTING\\]", cacheBuster);

        if (isEndCardVisible()) {
            url = url.replaceAll("\\[CONTENTPLAYHEAD\\]", "");
            String assetUri = vastTag.companion.htmlResource;
            if (TextUtils.isEmpty(assetUri)) {
                assetUri = vastTag.companion.iframeResource;
            }
            if (TextUtils.isEmpty(assetUri)) {
                assetUri = vastTag.companion.staticResource.url;
            }
            // quoteReplacement makes any $ or \ in the resource text appear literally in the
            // result.
            url = url.replaceAll("\\[ASSETURI\\]", Matcher.quoteReplacement(assetUri));
        } else {
            String currentTime = "";
            if (videoView != null) {
                long msdur = videoView.getCurrentPosition();
                StringBuilder sb = new StringBuilder(20);
                String sign = "";
                // A negative position keeps its sign in front of the hour field, and the digits
                // are formatted from its absolute value.
                if (msdur < 0) {
                    sign = "-";
                    msdur = Math.abs(msdur);
                }
                // Example: 3723456 ms gives 01:02:03.456 with the padding used here. The hour
                // field has two digits at least.
                TimeFormatter.appendPadded(sb, sign, 2, msdur / 1000 / 60 / 60);
                TimeFormatter.appendPadded(sb, ":", 2, msdur / 1000 / 60 % 60);
                TimeFormatter.appendPadded(sb, ":", 2, msdur / 1000 % 60);
                TimeFormatter.appendPadded(sb, ".", 3, msdur % 1000);
                currentTime = sb.toString();
            }
            url = url.replaceAll("\\[CONTENTPLAYHEAD\\]", currentTime);

            url = url.replaceAll("\\[ASSETURI\\]", assetUri);
        }

        return url;
    }

    /**
     * Seeks once to a restored position and then starts; the reset means later calls play on from
     * wherever the player is.
     */
    public final void playVideo() {
        if (savedPosition >= 0) {
            videoView.seekTo(savedPosition);
            savedPosition = -1;
        }
        videoView.start();
        paused = false;
    }

    /**
     * PAUSE fires only on a change from playing to paused, as tracked by paused.
     */
    public final void pauseVideo() {
        if (!paused) {
            paused = true;
            videoView.pause();
            dispatchTrackingEvent(TrackingEvent.EventType.PAUSE);
        }
    }

    /**
     * Clears paused itself before calling playVideo, and RESUME fires after playback has started.
     */
    private void resumeVideo() {
        if (paused) {
            paused = false;
            playVideo();
            dispatchTrackingEvent(TrackingEvent.EventType.RESUME);
        }
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Needs vastTag set; eligibility becomes true when VideoCallbacks sees playback complete.
     */
    public final boolean isRewardEligible() {
        return vastTag.isRewarded() && vastTag.rewardInfo.eligible;
    }

    /**
     * Null when there is no ad or the ad is not rewarded.
     */
    public Reward getReward() {
        return vastTag != null && vastTag.isRewarded() ? vastTag.rewardInfo : null;
    }

    /**
     * Any state other than VISIBLE pauses, and marks the video to resume if the player was
     * running; becoming visible resumes only when that mark is set.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != VISIBLE) {
            if (videoView != null && videoView.isPlaying()) {
                resumeOnAttach = true;
            }
            pauseVideo();
        } else if (resumeOnAttach) {
            resumeVideo();
        }
    }

    /**
     * Losing focus pauses just as hiding does; regaining focus resumes only a video that was
     * marked while playing.
     */
    @Override
    @CallSuper
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (resumeOnAttach) {
                resumeVideo();
            }
        } else {
            if (videoView != null && videoView.isPlaying()) {
                resumeOnAttach = true;
            }
            pauseVideo();
        }
    }

    /**
     * Attaching resumes a video that was playing when it was detached, hidden or unfocused.
     */
    @Override
    @CallSuper
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeVideo();
        }
    }

    @Override
    @CallSuper
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (videoView != null && videoView.isPlaying()) {
            resumeOnAttach = true;
        }
        pauseVideo();
    }


    /**
     * Saves the ad, ids, cache buster, playhead and end card visibility so that a recreated view
     * carries on with the same ad.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast needs state produced by this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.resumeOnAttach = savedState.resumeOnAttach;
        this.vastTag = savedState.vastTag;
        this.assetUri = savedState.assetUri;
        this.callbackId = savedState.callbackId;
        this.cacheBuster = savedState.cacheBuster;

        // Runs again so the restored instance's children get their listeners.
        bindViews();

        // The next playVideo seeks here, then resets it.
        this.savedPosition = savedState.seekPosition;

        // The card's views are not saved, only whether the card was showing, so showEndCard builds
        // it again from the restored companion.
        if (savedState.endCardVisible) {
            showEndCard(vastTag.companion);
        }
        requestLayout();
    }

    /**
     * writeToParcel and the Parcel constructor use the same field order, and a change to one must
     * be matched in the other.
     */
    static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public final boolean resumeOnAttach;
        public final VastResponse vastTag;
        public final String assetUri;
        public final int callbackId;
        public final String cacheBuster;
        public final int seekPosition;
        public final boolean endCardVisible;

        public SavedState(Parcel source) {
            super(source);
            // Booleans travel as single bytes, 1 for true.
            this.resumeOnAttach = source.readByte() == 1;
            this.vastTag = source.readParcelable(VastResponse.class.getClassLoader());
            this.assetUri = source.readString();
            this.callbackId = source.readInt();
            this.cacheBuster = source.readString();
            this.seekPosition = source.readInt();
            this.endCardVisible = source.readByte() == 1;
        }

        public SavedState(Parcelable superState, VideoAdView view) {
            super(superState);
            this.resumeOnAttach = view.resumeOnAttach;
            this.vastTag = view.vastTag;
            this.assetUri = view.assetUri;
            this.callbackId = view.callbackId;
            this.cacheBuster = view.cacheBuster;
            // -1 when there is no video view, which playVideo reads as nothing to seek to.
            seekPosition = view.videoView != null ? view.videoView.getCurrentPosition() : -1;
            endCardVisible = view.endCardView != null && view.endCardView.getVisibility() == VISIBLE;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (resumeOnAttach ? 1 : 0));
            dest.writeParcelable(vastTag, flags);
            dest.writeString(assetUri);
            dest.writeInt(callbackId);
            dest.writeString(cacheBuster);
            dest.writeInt(seekPosition);
            dest.writeByte((byte) (endCardVisible ? 1 : 0));
        }
    }

    /**
     * Posted 2 s after playback starts or after a touch; it hides the controls unless
     * cancelHideControls removes it first.
     */
    final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                setIsControlsVisible(false);
            }
        }
    };


    /**
     * Host callbacks. onPlaybackCompleted comes at once from a skip, or 1.5 s after a natural end.
     */
    public interface VideoAdListener {
        public void onVideoPrepared();
        public void onPlaybackCompleted();
        public void onPlaybackStarted();
        public void onRedirect();
        public void onBrowserClosed();
    }
}
