package com.braleno.sdk.exception;

/**
 * Base of the SDK's errors. Two errors of the same class with the same message are equal, so the
 * loaders can tell a repeated failure from a new one.
 */
public class MediationException extends Exception {
    /**
     * Two instances are equal when their class and message match, ignoring the cause. hashCode
     * follows the same rule, and two null messages count as equal.
     */
    public MediationException() { }

    public MediationException(String message) {
        super(message);
    }

    public MediationException(String message, Throwable cause) {
        super(message, cause);
    }

    public MediationException(Throwable cause) {
        super(cause);
    }

    @Override
    public boolean equals(Object other) {
        // Comparing exact classes means a subclass is never equal to its base, even with the same
        // message.
        if (other == null || other.getClass() != getClass()) return false;
        String message = ((MediationException) other).getMessage();
        return getMessage() == null ? message == null : getMessage().equals(message);
    }

    @Override
    public int hashCode() {
        return getClass().hashCode() * 31 + (getMessage() == null ? 0 : getMessage().hashCode());
    }
}
