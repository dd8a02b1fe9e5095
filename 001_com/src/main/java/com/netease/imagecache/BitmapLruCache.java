/*
 * Measures each cached bitmap in KiB, so the maxSize that BitmapCache passes in is a budget in
 * KiB.
 */
package com.netease.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache cache, int maxSize) {
        super(maxSize);
        this.owner = cache;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return measure((Integer) key, (Bitmap) value);
    }

    protected int measure(Integer key, Bitmap bitmap) {
        // For example, a 100×100 ARGB_8888 bitmap has 400 row bytes, giving 40000 bytes and 39
        // KiB. Bitmaps under 1024 bytes weigh 0.
        return (bitmap.getRowBytes() * bitmap.getHeight()) >> 10;
    }

}
