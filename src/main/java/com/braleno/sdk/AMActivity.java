/*
 * Activity that shows one API network's ad full screen. onCreate reads the network and a
 * WebInterstitial id from the intent, then adds an InterstitialFragment for the INTERSTITIAL
 * format or a VideoFragment for any other. The fragment reports its events as URIs. These are
 * mapped to TrackingEvent values and forwarded to that WebInterstitial as shown, clicked, rewarded
 * or closed. Errors are forwarded too, and the screen then finishes. The back key goes to the
 * fragment first.
 */
package com.braleno.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.braleno.sdk.exception.AdDisplayException;
import com.braleno.sdk.fragment.BaseFragment;
import com.braleno.sdk.fragment.InterstitialFragment;
import com.braleno.sdk.fragment.VideoFragment;
import com.braleno.sdk.listeners.OnFragmentInteractionListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.Logger;
import com.braleno.sdk.utils.TrackingEvent;
import com.braleno.sdk.web.WebInterstitial;

/**
 * Shows the creative of an API network full screen: HTML in InterstitialFragment, VAST video (the
 * video formats) in VideoFragment. The fragment's events go to the WebInterstitial that started
 * this activity, found by the id in the intent.
 */
public class AMActivity extends FragmentActivity implements OnFragmentInteractionListener {
    private static final String TAG = AMActivity.class.getSimpleName();
    private WebInterstitial adapter;
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup may give null, for example when the id is missing and defaults to 0. Events
        // are then used only to close the screen.
        adapter = WebInterstitial.getInstance(getIntent().getIntExtra(WebInterstitial.TAG, 0));
        AdResponse.MediationNetwork network = getIntent().getParcelableExtra(AdResponse.MediationNetwork.class.getSimpleName());
        if (network == null) {
            Logger.error(TAG, "No ad to show");
            finish();
            return;
        }

        // After recreation the fragment manager has already restored the fragment. It is looked
        // up, not added again, so two ads are never stacked.
        if (savedInstanceState == null) {
            fragment = network.adFormat == AdFormat.INTERSTITIAL
                    ? InterstitialFragment.newInstance(network) : VideoFragment.newInstance(network);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        TrackingEvent event = TrackingEvent.fromUri(uri);
        // A close event finishes the screen before the null checks, so it closes even when no
        // adapter was found.
        if (event == TrackingEvent.ACTION_INTERSTITIAL_CLOSE || event == TrackingEvent.ACTION_VIDEO_CLOSE) {
            finish();
        }
        // URIs that map to no event are ignored. This check also keeps a null value out of the
        // switch, which would throw.
        if (adapter == null || event == null) {
            return;
        }
        switch (event) {
            case EVENT_INTERSTITIAL_IMPRESSION:
            case EVENT_VIDEO_IMPRESSION:
                adapter.onShown();
                break;
            case ACTION_INTERSTITIAL_CLICK:
            case ACTION_VIDEO_CLICK:
                adapter.onClicked();
                break;
            // A video played to its end counts as earning the reward.
            case EVENT_VIDEO_COMPLETE:
                adapter.onRewarded();
                break;
            case ACTION_INTERSTITIAL_CLOSE:
            case ACTION_VIDEO_CLOSE:
                adapter.onClosed();
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.error(TAG, "Error showing ad", e);
        if (adapter != null) {
            adapter.onError(new AdDisplayException("Error showing ad", e));
        }
        // The activity ends even when no adapter is there to hear the error.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when no fragment exists or the fragment declined the
        // key.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
