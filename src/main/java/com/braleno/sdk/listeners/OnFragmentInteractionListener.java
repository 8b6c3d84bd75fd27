package com.braleno.sdk.listeners;

import android.net.Uri;

/**
 * Implemented by the activity hosting the ad fragments: they report their events as tracking URIs
 * (see TrackingEvent) and their errors here.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    /**
     * Errors arrive here as exceptions, not as AMError values.
     */
    void onError(Exception e);
}
