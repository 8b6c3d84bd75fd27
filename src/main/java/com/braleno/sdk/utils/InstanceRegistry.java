package com.braleno.sdk.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Lets an activity find the adapter that started it by an id passed in the intent. Adapters are
 * held weakly, so the registry never keeps a finished ad alive.
 */
public class InstanceRegistry<K, V> {
    private final Map<K, WeakReference<V>> instances = new HashMap<>();

    /**
     * A second put under the same key replaces the earlier instance.
     */
    public synchronized void put(K key, V instance) {
        instances.put(key, new WeakReference<>(instance));
    }

    /**
     * Null when nothing was put under the key, or the instance is gone.
     */
    public synchronized V get(K key) {
        WeakReference<V> ref = instances.get(key);
        return ref == null ? null : ref.get();
    }

    /**
     * Counts keys, including those whose instance has been collected, because entries are never
     * removed.
     */
    public synchronized int size() {
        return instances.size();
    }
}
