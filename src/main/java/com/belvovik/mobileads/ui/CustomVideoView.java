/*
 * Plays one video URI on a SurfaceView through a MediaPlayer that it opens when both a URI and a
 * surface exist, and releases when the surface goes away. Playback progress is kept in
 * currentState, and the requested outcome in targetState. From the code, -1 is error, 0 idle, 1
 * preparing, 2 prepared, 3 playing, 4 paused and 5 completed. start, pause and seekTo only record
 * the request until the player is prepared. The request is then carried out by onPrepared or
 * surfaceChanged once the surface matches the video size. An optional ProgressTracker shares the
 * current player and is stopped and restarted along with playback.
 */
package com.belvovik.mobileads.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belvovik.mobileads.ProgressTracker;

import java.io.IOException;

public class CustomVideoView extends SurfaceView{

    public CustomVideoView(Context context){
        this(context, null);
    }

    public CustomVideoView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        currentState = 0;
        targetState = 0;
        surfaceHolder = null;
        mediaPlayer = null;
        
        // Registers surfaceCallback so openVideo runs again when the surface appears. Until then
        // setVideoURI only stores the URI.
        getHolder().addCallback(surfaceCallback);
        // Older Android versions need SURFACE_TYPE_PUSH_BUFFERS for MediaPlayer output.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Focus is requested so that onKeyDown receives media keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    	/*
    	 * Measures the view so that it keeps the video's aspect ratio within the given specs.
    	 */
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        // Before the video size is known both are 0, so the view takes whatever getDefaultSize
        // yields for the specs.
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if(videoWidth > 0 && videoHeight > 0){
            int widthSpecMode = android.view.View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = android.view.View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = android.view.View.MeasureSpec.getSize(heightMeasureSpec);
            // With both sides exact, the video is fitted inside the box by shrinking one side. For
            // example, a 1000x1000 box with 1920x1080 video gives 1920*1000 > 1000*1080, so
            // height = 1000*1080/1920 = 562.
            if(widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY){
                width = widthSpecSize;
                height = heightSpecSize;
                if(videoWidth * height < width * videoHeight){
                    width = height * videoWidth / videoHeight;
                } else
                if(videoWidth * height > width * videoHeight){
                    height = width * videoHeight / videoWidth;
                }
            } else
            if(widthSpecMode == MeasureSpec.EXACTLY){
                // The width is fixed and the height follows the ratio. For example, 1080 wide with
                // 1920x1080 video gives 1080*1080/1920 = 607, capped by an AT_MOST height.
                width = widthSpecSize;
                height = width * videoHeight / videoWidth;
                if(heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize){
                    height = heightSpecSize;
                }
            } else
            if(heightSpecMode == MeasureSpec.EXACTLY){
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if(widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize){
                    width = widthSpecSize;
                }
            } else{
                // Starts from the natural size and shrinks to each AT_MOST limit while keeping the
                // ratio. For example, 1920x1080 within 800x800 becomes 800 high and 1422 wide,
                // then 800 wide and 450 high.
                width = videoWidth;
                height = videoHeight;
                if(heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize){
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if(widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize){
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public CharSequence getAccessibilityClassName(){
        return CustomVideoView.class.getName();
    }

    public void setVideoPath(String path){
    	/*
    	 * Sets the video path.
    	 */
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri){
    	/*
    	 * Sets the video file URI
    	 */
        videoUri = uri;
        // Resets any pending seek, so a new video starts from 0.
        seekPosition = 0;
        
        // Does nothing until the surface exists; surfaceCreated opens the video later.
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setListener(final VideoListener listener){
    	/*
    	 * Sets the interface that will receive callbacks from this video view
    	 */
        this.listener = listener;
    }

    private void openVideo(){
    	/*
    	 * Attaches our instance of the media player to the SurfaceView and starts preparing the media. 
    	 */
        if(videoUri == null || surfaceHolder == null)
            return;
        // Passes false so that targetState survives the reopen, and a start requested earlier
        // still applies after prepare.
        releasePlayer(false);
            AudioManager am = (AudioManager)getContext().getSystemService("audio");
            // Focus is abandoned in releasePlayer.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try{
                mediaPlayer = new MediaPlayer();
                // The first player supplies the audio session id, and each later player reuses it,
                // so the session stays the same across reopens.
                if(audioSessionId != 0)
                    mediaPlayer.setAudioSessionId(audioSessionId);
                else
                    audioSessionId = mediaPlayer.getAudioSessionId();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
                mediaPlayer.setOnErrorListener(errorListener);
                mediaPlayer.setOnInfoListener(internalInfoListener);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                bufferPercentage = 0;
                mediaPlayer.setDataSource(getContext(), videoUri);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(true);
                // The remembered mute flag is applied to each new player.
                if(muted)
                	mute();
                else
                	unmute();
                
	                if (progressTracker != null) {
	                	// Points an attached tracker at the new player. setProgressTracker does
	                	// the same for a tracker added later.
	                	progressTracker.mediaPlayer = mediaPlayer;
	                }
                
                // Preparation finishes asynchronously in preparedListener. Until then the state is
                // 1 and isInPlaybackState is false.
                mediaPlayer.prepareAsync();
                currentState = 1;
            }catch(IOException ex){
                Log.w("VideoView", (new StringBuilder()).append("Unable to open content: ").append(videoUri).toString(), ex);
                currentState = -1;
                targetState = -1;
                // Open failures go through the same handler as player errors, so the state ends at
                // -1.
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }catch(IllegalArgumentException ex){
                Log.w("VideoView", (new StringBuilder()).append("Unable to open content: ").append(videoUri).toString(), ex);
                currentState = -1;
                targetState = -1;
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
    }

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener(){

		@Override
		public void onPrepared(MediaPlayer mp) {
			currentState = 2;
			if(listener != null){
				listener.onVideoPrepared();
			}
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			// A seek recorded while unprepared is applied now.
			int seekToPosition = seekPosition;
			if(seekToPosition != 0)
				seekTo(seekToPosition);
			if(videoWidth != 0 && videoHeight != 0){
				getHolder().setFixedSize(videoWidth, videoHeight);
				// setFixedSize resizes the surface, and surfaceChanged starts playback if the
				// sizes did not match yet. Starting here covers a surface that already has the
				// video's size.
				if(surfaceWidth == videoWidth && surfaceHeight == videoHeight && targetState == 3)
					start();
			} else if(targetState == 3){
				start();
			}
		}

    };

    
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener(){

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			if(videoWidth != 0 && videoHeight != 0){
				getHolder().setFixedSize(videoWidth, videoHeight);
				requestLayout();
			}
		}

    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Completed (5) still counts as a playback state, so restart can seek and play again.
			currentState = 5;
            targetState = 5;
            if(listener != null){
                listener.onPlaybackCompleted();
            }
            
            if (progressTracker != null)
            	progressTracker.stop();
		}

    };

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener)
    {
        infoListener = listener;
    }

    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if(infoListener != null)
                infoListener.onInfo(mp, what, extra);
            // Reports every info event as handled, whether or not an external listener is set.
            return true;
        }

    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener(){

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
            Log.d("VideoView", (new StringBuilder()).append("Error: ").append(what).append(",").append(extra).toString());
            currentState = -1;
            targetState = -1;
            // Returns true when no VideoListener is set. With a listener it returns false, which
            // makes MediaPlayer call its completion listener, once start has attached one.
            return listener == null;
		}

    };
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener(){

		@Override
		public void onBufferingUpdate(MediaPlayer mp,
				int percent) {
			// Percent from 0 to 100, reset to 0 on each openVideo.
			bufferPercentage = percent;
		}

    };

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
            surfaceWidth = w;
            surfaceHeight = h;
            // Plays only if play was requested and the surface has reached the video's size, as
            // set by setFixedSize in onPrepared.
            boolean isValidState = targetState == 3;
            boolean hasValidSize = videoWidth == w && videoHeight == h;
            if(mediaPlayer != null && isValidState && hasValidSize)
            {
                if(seekPosition != 0)
                    seekTo(seekPosition);
                start();
            }
        }

        public void surfaceCreated(SurfaceHolder holder){
            surfaceHolder = holder;
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder){
            surfaceHolder = null;
            // Saves the position before release. The next surfaceCreated reopens the video, and
            // onPrepared seeks back to it.
            seekPosition = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
            // Passes true to clear the target, so after the surface returns playback waits for an
            // explicit start.
            releasePlayer(true);
        }

    };

    public final void releasePlayer(boolean clearTargetState){
        if(mediaPlayer != null){
            // Only runs when a player exists. The audio focus taken in openVideo is abandoned here
            // with it.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if(clearTargetState)
                targetState = 0;
            AudioManager am = (AudioManager)getContext().getSystemService("audio");
            am.abandonAudioFocus(null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Touch and trackball events are never consumed and go on to other handlers.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev){
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	/*
    	 * Takes controls of the keys on the physical device and executes functions based on the pressed keys
    	 */
        boolean isKeyCodeSupported;
        // Back, volume, menu and call keys are excluded so they fall through to super.onKeyDown
        // and keep their normal behaviour.
        isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if(isInPlaybackState() && isKeyCodeSupported){
            // HEADSETHOOK and MEDIA_PLAY_PAUSE both toggle playback. MEDIA_STOP and MEDIA_PAUSE
            // both only pause.
            if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE){
                if(mediaPlayer.isPlaying()){
                    pause();
                    return true;
                }
                start();
                return true;
            }
            if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY){
                if(!mediaPlayer.isPlaying())
                    start();
                return true;
            }
            if(keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE){
                if(mediaPlayer.isPlaying())
                    pause();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void start(){
    	/*
    	 * Custom SDK actions needed in order to start the video.
    	 * Play the video
    	 * Attach matching listeners
    	 * Set up app state for matching events
    	 * Restart the progress tracker if any.
    	 */
        if(isInPlaybackState()){
            mediaPlayer.start();
            // The completion listener is attached on each start rather than when the player is
            // opened.
            mediaPlayer.setOnCompletionListener(completionListener);
            currentState = 3;
            // Fires only at position 0 or before, so resuming after a pause does not report a new
            // start, while restart after seekTo(0) can.
            if(listener != null && mediaPlayer.getCurrentPosition() <= 0){
                listener.onPlaybackStarted();
            }
            
            if (progressTracker != null) {
	            // A running tracker is stopped, then restarted by running its updateRunnable once
	            // on the calling thread.
	            if (!progressTracker.stopped) {
	                progressTracker.stop();
	            }
	            progressTracker.lastPosition = -1;
	            // The tracker can only run once it has a player attached
	            if (progressTracker.mediaPlayer != null) {
	                progressTracker.stopped = false;
	                progressTracker.updateRunnable.run();
	            }
            }
        }
        // Recorded even when the player is not ready, so onPrepared or surfaceChanged can start
        // playback later.
        targetState = 3;
    }

    public final void pause(){
        if(isInPlaybackState() && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            currentState = 4;
                
            if (progressTracker != null)
	            progressTracker.stop();
        }
        // Recording the pause also keeps onPrepared and surfaceChanged from starting playback.
        targetState = 4;
    }

    /**
     * Plays the video again from its start.
     */
    public final void restart(){
        // When unprepared, seekTo stores 0, which means no pending seek, and start only records
        // the request.
        seekTo(0);
        start();
    }

    /**
     * Returns -1 while no prepared player exists.
     */
    public int getDuration(){
        if(isInPlaybackState())
            return mediaPlayer.getDuration();
        else
            return -1;
    }

    public int getCurrentPosition()
    {
        if(isInPlaybackState())
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    public final void seekTo(int msec){
        if(isInPlaybackState()){
            mediaPlayer.seekTo(msec);
            // A seek position of 0 doubles as "nothing pending", so a seek done now clears it.
            // Otherwise onPrepared or surfaceChanged applies the stored value.
            seekPosition = 0;
        } else{
            seekPosition = msec;
        }
    }

    public final boolean isPlaying(){
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getBufferPercentage(){
        if(mediaPlayer != null)
            return bufferPercentage;
        else
            return 0;
    }

    private boolean isInPlaybackState(){
        // States 2 to 5 count as playback states.
        return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
    }

    public int getCurrentState()
    {
        return currentState;
    }

    public int getAudioSessionId(){
        // A temporary player only supplies the id, and openVideo then reuses it for every real
        // player.
        if(audioSessionId == 0){
            MediaPlayer tempPlayer = new MediaPlayer();
            audioSessionId = tempPlayer.getAudioSessionId();
            tempPlayer.release();
        }
        return audioSessionId;
    }

    public final void unmute()
    {
    	muted = false;
    	if(mediaPlayer != null)
    	{
    		mediaPlayer.setVolume(1f, 1f);
    	}
    }

    public final void mute()
    {
    	muted = true;
    	if(mediaPlayer != null)
    	{
    		mediaPlayer.setVolume(0f, 0f);
    	}
    }

    public void setProgressTracker(ProgressTracker progressTracker) {
	    // The old tracker is released before it is replaced. The new one gets the current player
	    // if there is one, otherwise openVideo assigns it.
	    if (this.progressTracker != null) {
		    this.progressTracker.release();
	    }
	    
	    this.progressTracker = progressTracker;
	
	    if (mediaPlayer != null && progressTracker != null) {
	        this.progressTracker.mediaPlayer = mediaPlayer;
	    }

    }

    public interface VideoListener {
        void onVideoPrepared();

        void onPlaybackCompleted();

        void onPlaybackStarted();

    }

    /**
     * Pending seek in milliseconds, where 0 means none.
     */
    public int seekPosition;
    /**
     * Uses the state codes described above.
     */
    private int currentState;
    private int targetState;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    public ProgressTracker progressTracker;
    private int bufferPercentage;
    private android.media.MediaPlayer.OnInfoListener infoListener;
    private VideoListener listener;
    private Uri videoUri;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set by surfaceChanged and compared with the video size before playback starts.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int audioSessionId;
    /**
     * openVideo reads this for each new player. Setting the field directly does not change the
     * current player's volume, unlike mute and unmute.
     */
    public boolean muted; 
}
