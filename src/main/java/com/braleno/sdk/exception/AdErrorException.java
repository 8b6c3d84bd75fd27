/*
 * General mediation error carrying an optional message or a wrapped cause.
 */
package com.braleno.sdk.exception;

public class AdErrorException extends MediationException {
    public AdErrorException() { }
    public AdErrorException(String message) {
        super(message);
    }
    public AdErrorException(Throwable cause) {
        super(cause);
    }
}
