/*
 * LRU cache of bitmaps by string key, sized in kilobytes, that recycles each bitmap as it leaves
 * the cache or is replaced.
 */
package com.netease.commonreader.page;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {
    final PageRenderer factory;

    BitmapCache(PageRenderer pageFactory, int size) {
        super(size);
        this.factory = pageFactory;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        recycleBitmap(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }

    // size in KB
    protected int bitmapSize(String key, Bitmap value) {
        // Example: rowBytes 4320 times height 1920 is 8294400 bytes, and shifting right by 10
        // gives 8100 KB; a bitmap under 1024 bytes counts as 0.
        return (value.getRowBytes() * value.getHeight()) >> 10;
    }

    protected void recycleBitmap(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Putting the same bitmap again under its key skips recycling, so the live entry stays
        // usable.
        if (oldValue != newValue && oldValue != null && !oldValue.isRecycled()) {
            try {
                oldValue.recycle();
            } catch (Exception ignored) {
            }
        }
    }
}
