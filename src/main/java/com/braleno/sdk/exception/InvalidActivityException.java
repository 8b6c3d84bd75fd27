/*
 * Marker MediationException that InterstitialAd raises when the given activity fails its validity
 * check.
 */
package com.braleno.sdk.exception;

public class InvalidActivityException extends MediationException {
}
