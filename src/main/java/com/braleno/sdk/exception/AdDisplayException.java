/*
 * Mediation error for an ad that could not be shown, optionally with a message and underlying
 * cause.
 */
package com.braleno.sdk.exception;

public class AdDisplayException extends MediationException {
    public AdDisplayException() { }
    public AdDisplayException(String message) {
        super(message);
    }

    public AdDisplayException(String message, Throwable error) {
        super(message, error);
    }
}
