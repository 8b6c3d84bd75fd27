package com.braleno.sdk.adapter;

/**
 * A simple interface for any object which can forcefully stop all its activity and drop all
 * references.
 */
public interface Destroyable {
    /**
     * Drops all references and stops all running processes.
     */
    void destroy();
}
