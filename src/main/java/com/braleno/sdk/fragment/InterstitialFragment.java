/*
 * Shows an HTML ad creative full-screen in a web view and turns user actions into tracking URIs
 * sent to the host activity. newInstance puts the network entry into the fragment arguments,
 * onCreate reads it back, and onCreateView loads its markup. A link click opens the SDK browser
 * activity and reports a click, the first page load reports an impression, and the close button or
 * Back reports a close. Every event goes through notifyFragmentInteraction to the host, which must
 * implement OnFragmentInteractionListener.
 */
package com.braleno.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braleno.sdk.AMBrowser;
import com.braleno.sdk.R;
import com.braleno.sdk.listeners.OnFragmentInteractionListener;
import com.braleno.sdk.models.AdFormat;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.utils.TrackingEvent;
import com.braleno.sdk.views.CustomWebView;

public class InterstitialFragment extends BaseFragment implements View.OnClickListener {

    private OnFragmentInteractionListener listener;
    private AdResponse.MediationNetwork network;
    private CustomWebView webView;
    private View closeButton;
    private View rootView;

    public static InterstitialFragment newInstance(AdResponse.MediationNetwork network) {
        InterstitialFragment fragment = new InterstitialFragment();

        Bundle args = new Bundle();
        // The class's simple name is the argument key; onCreate reads it back with the same key,
        // so both must change together.
        args.putParcelable(AdResponse.MediationNetwork.class.getSimpleName(), network);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            network = getArguments().getParcelable(AdResponse.MediationNetwork.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_interstitial, container, false);

        webView = rootView.findViewById(R.id.webView);
        closeButton = rootView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);
        webView.setListener(webViewListener);
        // Requires the arguments set by newInstance, since network is dereferenced here.
        webView.loadContent(null, network.creative.markup);

        return rootView;
    }

    private CustomWebView.WebViewListener webViewListener = new CustomWebView.WebViewListener() {

        // Guards the impression so later page loads in the same fragment do not report it again.
        private boolean impressionSent = false;

        @Override
        public String onUrlClicked(String url) {
            Context context = getActivity();
            // Opens the clicked URL in the SDK's own browser activity, tagged with the
            // interstitial format.
            Intent intent = new Intent(context, AMBrowser.class);
            intent.putExtra("extra_url", url);
            intent.putExtra(AdFormat.class.getSimpleName(), AdFormat.INTERSTITIAL);
            context.startActivity(intent);

            notifyFragmentInteraction(TrackingEvent.ACTION_INTERSTITIAL_CLICK.toUri());
            return null;
        }

        @Override
        public void onPageLoaded(String url) {
            if (!impressionSent) {
                impressionSent = true;
                notifyFragmentInteraction(TrackingEvent.EVENT_INTERSTITIAL_IMPRESSION.toUri());
            }
        }
    };

    public void notifyFragmentInteraction(Uri uri) {
        // The listener is null after onDetach, so events raised then are dropped.
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction listener; attaching to anything else
        // fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeButton) {
            notifyFragmentInteraction(TrackingEvent.ACTION_INTERSTITIAL_CLOSE.toUri());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled like the close button and returns true.
        notifyFragmentInteraction(TrackingEvent.ACTION_INTERSTITIAL_CLOSE.toUri());
        return true;
    }
}
