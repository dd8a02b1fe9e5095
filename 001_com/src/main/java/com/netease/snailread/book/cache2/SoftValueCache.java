/*
 * Keeps each value behind a soft reference, so the garbage collector may reclaim it under memory
 * pressure, while its key stays in an insertion-ordered map. Reclaimed references land on
 * staleRefs, and put and get drain that queue first, so dead keys are removed lazily.
 */
package com.netease.snailread.book.cache2;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoftValueCache<K, V> {
    private Map<K, SoftEntry<K, V>> entries = new LinkedHashMap<>();
    private ReferenceQueue<V> staleRefs = new ReferenceQueue<>();

    private void purgeCleared() {
        for (SoftEntry<K, V> entry = (SoftEntry) this.staleRefs.poll(); entry != null; entry = (SoftEntry) this.staleRefs.poll()) {
            // Removes the key only if the map still holds this very entry, so that an older
            // cleared entry does not drop a value that a later put stored under the same key.
            if (this.entries.get(entry.key) == entry) {
                this.entries.remove(entry.key);
            }
        }
    }

    /**
     * Returns null both when the key was new and when the replaced value had already been
     * reclaimed.
     */
    public synchronized V put(K key, V value) {
        V v;
        purgeCleared();
        SoftEntry<K, V> entry = this.entries.put(key, new SoftEntry<>(key, value, this.staleRefs));
        if (entry == null) {
            v = null;
        } else {
            v = entry.get();
        }
        return v;
    }

    public synchronized V get(K key) {
        V v;
        purgeCleared();
        SoftEntry<K, V> entry = this.entries.get(key);
        if (entry == null) {
            v = null;
        } else {
            v = entry.get();
        }
        return v;
    }

    public synchronized void clear() {
        this.entries.clear();
        // Entries dropped here stay registered with the old queue, so their clearing never reaches
        // purgeCleared.
        this.staleRefs = new ReferenceQueue<>();
    }

    private static class SoftEntry<K, V> extends SoftReference<V> {
        K key;

        public SoftEntry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }
}
