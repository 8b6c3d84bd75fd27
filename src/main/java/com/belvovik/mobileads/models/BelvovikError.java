package com.belvovik.mobileads.models;

/**
 * Why an ad could not be loaded or shown.
 */
public enum BelvovikError {
    NO_AD,
    REQUEST_FAILED,
    INVALID_ZONE,
    NOT_READY,
    ALREADY_DISPLAYED;

    /**
     * A checked exception that carries no message or cause of its own.
     */
    public static final class InvalidZoneException extends Exception {
    }
}
