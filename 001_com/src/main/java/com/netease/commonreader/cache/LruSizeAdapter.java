/*
 * An LruCache whose sizeOf is 1 for every entry, so maxSize counts entries.
 */
package com.netease.commonreader.cache;

import android.support.v4.util.LruCache;

class LruSizeAdapter extends LruCache {
    final LruMemoryCache owner;

    LruSizeAdapter(LruMemoryCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return 1;
    }
}
