package com.braleno.sdk.fragment;

import android.support.v4.app.Fragment;

/**
 * An ad shown in AMActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Called for the back key; true when the fragment took it, so the activity does not.
     */
    public abstract boolean onBackPressed();
}
