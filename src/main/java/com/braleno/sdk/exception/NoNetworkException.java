/*
 * Marker MediationException that InterstitialAd raises when no further mediation network is left
 * to try.
 */
package com.braleno.sdk.exception;

public class NoNetworkException extends MediationException {
}
