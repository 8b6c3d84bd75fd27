package com.braleno.sdk.listeners;

import com.braleno.sdk.models.AMError;

/**
 * Told when no ad could be loaded or shown.
 */
public interface OnFailedToLoad extends AdListener {
    /**
     * The error is an AMError constant; no exception or cause is passed.
     */
    void onFailed(AMError error);
}
