/*
 * Marker subtype of MediationException with only the default constructor, so callers can tell this
 * case apart by type.
 */
package com.braleno.sdk.exception;

public class AdUnavailableException extends MediationException {
}
