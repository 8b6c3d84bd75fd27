/*
 * Plays a VAST video ad full-screen and reports playback and user actions to the host activity as
 * tracking URIs. onCreate parses the network's markup into VastTagData, and onCreateView hands it
 * to the video view; parse and setup failures go to the host's onError. The shouldAutoPlay flag
 * ties the lifecycle to playback: onResume plays only while it is set, completion clears it, start
 * sets it, and it survives recreation through saved state. The close button appears on completion,
 * and the button, or Back when the video allows it, reports a close.
 */
package com.braleno.sdk.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.R;
import com.braleno.sdk.listeners.OnFragmentInteractionListener;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.models.VastTagData;
import com.braleno.sdk.utils.TrackingEvent;
import com.braleno.sdk.views.VideoAdView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class VideoFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = VideoFragment.class.getSimpleName();
    private OnFragmentInteractionListener listener;
    private AdResponse.MediationNetwork network;
    private VastTagData vastData;
    private VideoAdView videoView;
    private View closeButton;
    private View rootView;
    /**
     * Starts true so the first resume plays; saved in instance state so a video finished before
     * recreation does not restart.
     */
    private boolean shouldAutoPlay = true;

    public static VideoFragment newInstance(AdResponse.MediationNetwork network) {
        VideoFragment fragment = new VideoFragment();

        Bundle args = new Bundle();
        args.putParcelable(AdResponse.MediationNetwork.class.getSimpleName(), network);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the play flag after recreation; on a fresh start the default true is kept.
        if (savedInstanceState != null) {
            this.shouldAutoPlay = savedInstanceState.getBoolean("should_auto_play");
        }

        if (getArguments() != null) {
            network = getArguments().getParcelable(AdResponse.MediationNetwork.class.getSimpleName());

            try {
                // Parse failures leave vastData null and are reported to the host; onAttach runs
                // before onCreate, so listener is set here.
                vastData = VastTagData.parse(network.creative.markup);
            } catch (XmlPullParserException | IOException e) {
                listener.onError(e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        closeButton = rootView.findViewById(R.id.closeButton);
        videoView = rootView.findViewById(R.id.videoView);
        try {
            videoView.setListener(videoListener);
            // An IOException from video setup is passed to the host instead of being thrown.
            videoView.setupVideoFromVast(vastData);
        } catch (IOException e) {
            listener.onError(e);
        }
        closeButton.setOnClickListener(this);

        return rootView;
    }

    private VideoAdView.Listener videoListener = new VideoAdView.Listener() {

        @Override
        public void onLoaded() {
        }

        @Override
        public void onCompleted() {
            // The video has finished, so resuming should not replay it and the user may now close.
            shouldAutoPlay = false;
            closeButton.setVisibility(View.VISIBLE);
            notifyFragmentInteraction(TrackingEvent.EVENT_VIDEO_COMPLETE.toUri());
        }

        @Override
        public void onStarted() {
            // Playback is running, so a pause followed by a resume continues it.
            shouldAutoPlay = true;
            notifyFragmentInteraction(TrackingEvent.EVENT_VIDEO_IMPRESSION.toUri());
        }

        @Override
        public void onClicked() {
            notifyFragmentInteraction(TrackingEvent.ACTION_VIDEO_CLICK.toUri());
        }
    };

    public void notifyFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("should_auto_play", shouldAutoPlay);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only if the video has not completed.
        if (videoView != null && shouldAutoPlay) {
            videoView.play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Frees the player when the fragment is destroyed; onPause has already paused it.
            videoView.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Events raised after detach are dropped by notifyFragmentInteraction.
        listener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            notifyFragmentInteraction(TrackingEvent.ACTION_VIDEO_CLOSE.toUri());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back only closes the ad once the video allows it; otherwise it is swallowed
        if (videoView.canClose()) {
            notifyFragmentInteraction(TrackingEvent.ACTION_VIDEO_CLOSE.toUri());
        }
        return true;
    }
}
