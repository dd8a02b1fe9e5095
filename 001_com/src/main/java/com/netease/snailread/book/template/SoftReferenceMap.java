/*
 * Access-ordered LinkedHashMap that holds soft references to bitmaps dropped from BitmapLruCache.
 */
package com.netease.snailread.book.template;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class SoftReferenceMap extends LinkedHashMap<String, SoftReference<Bitmap>> {
    final BitmapCache owner;

    SoftReferenceMap(BitmapCache bitmapCache, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = bitmapCache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
        // Once an insert takes the size past 16, the least recently accessed entry is dropped.
        return size() > 16;
    }
}
