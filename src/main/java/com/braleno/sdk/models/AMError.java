package com.braleno.sdk.models;

/**
 * Errors reported to the publisher's listeners through OnFailedToLoad.
 */
public enum AMError {
    /** The SDK init failed, so nothing can be loaded. */
    NOT_INIT,
    /** Every network of the list was tried without an ad. */
    NO_ADS,
    /** The mediation server could not be reached or answered with an error. */
    COMUNICATION_ERROR,
    /** Any other failure. */
    INTERNAL_ERROR
}
