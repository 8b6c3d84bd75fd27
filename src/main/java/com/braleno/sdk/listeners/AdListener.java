package com.braleno.sdk.listeners;

/**
 * Any listener the publisher registers for a format; the loaders test it for the On* event
 * interfaces.
 */
public interface AdListener {
}
