/*
 * LruCache of bitmaps keyed by Label, measured by the bytes each bitmap takes rather than by entry
 * count, so the size passed to the constructor is a byte budget.
 */
package com.netease.snailread.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.netease.snailread.entity.Label;

class ReadTrendLruCache extends LruCache<Label, Bitmap> {

    final ReadTrendAdapter adapter;

    ReadTrendLruCache(ReadTrendAdapter instance, int size){
        super(size);
        adapter = instance;
    }

    @Override
    protected int sizeOf(Label key, Bitmap value) {
        return bitmapSize(key, value);
    }

    protected int bitmapSize(Label label, Bitmap value) {
        // Counts 4 bytes per pixel whatever the bitmap's config; for example, a 100 x 50 bitmap
        // costs 20,000 against the budget.
        return value.getWidth() * value.getHeight() * 4;
    }

}
