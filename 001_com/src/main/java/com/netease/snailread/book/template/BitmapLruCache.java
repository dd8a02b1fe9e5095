/*
 * LruCache for BitmapCache that measures entries in kilobytes. It passes each removed bitmap to
 * the owner's soft map, or recycles it when there is no soft map.
 */
package com.netease.snailread.book.template;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.lang.ref.SoftReference;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapCache owner;

    BitmapLruCache(BitmapCache bitmapCache, int maxSize) {
        super(maxSize);
        this.owner = bitmapCache;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // LruCache calls this for evictions and also for put replacements and removals;
        // moveEvictedToSoftCache acts the same whatever evicted is.
        moveEvictedToSoftCache(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return sizeInKb(key, bitmap);
    }

    /**
     * For example, a 200x300 ARGB_8888 bitmap has 240000 bytes, which is 234 KB; anything under 1
     * KB counts as 0.
     */
    protected int sizeInKb(String key, Bitmap bitmap) {
        return bitmap.getByteCount() >> 10;
    }

    protected void moveEvictedToSoftCache(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        if (BitmapCache.isHoneycombOrAbove() && this.owner.softCache != null) {
            this.owner.softCache.put(key, new SoftReference<>(oldValue));
        } else if (oldValue != null) {
            oldValue.recycle();
        }
    }
}
