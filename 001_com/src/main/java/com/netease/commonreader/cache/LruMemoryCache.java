/*
 * Wraps an Android LruCache, through LruSizeAdapter, with synchronized put, get and clear, so each
 * call runs under this object's lock. Every entry counts as one unit, so at most five entries are
 * kept.
 */
package com.netease.commonreader.cache;

import android.support.v4.util.LruCache;

/**
 * Adapter that hides a LruCache behind a simpler interface.
 */
public class LruMemoryCache<K, V> {
    private LruCache<K, V> cache;

    public LruMemoryCache() {
        cache = new LruSizeAdapter(this, 5);
    }

    public synchronized V put(K key, V value) {
        V oldValue = cache.put(key, value);

        if (oldValue != null)
            return oldValue;
        else
            return null;
    }

    public synchronized V get(K key) {
        V r = cache.get(key);

        if (r != null)
            return r;
        else
            return null;
    }

    public synchronized void clear() {
        cache.evictAll();
    }
}
