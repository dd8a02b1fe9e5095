/*
 * Receives screenshot bitmaps from BitmapCache for FeedBackActivity, matching them against the URL
 * held in activity.renderBuffer. accept filters requests by that URL, and onBitmap shows a
 * matching bitmap and then recycles it.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;

import com.netease.imagecache.BitmapCache;

class FeedBackImageLoadCallback implements BitmapCache.ImageCallback {

    final FeedBackActivity activity;

    FeedBackImageLoadCallback(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmap(String url, Bitmap bitmap) {
        // A bitmap whose URL no longer matches renderBuffer is neither shown nor recycled.
        if (activity.renderBuffer.toString().equals(url)) {
            if (bitmap != null) {
                activity.showScreenshot(bitmap);
                // The bitmap is recycled right after showScreenshot returns, so showScreenshot
                // must finish with the pixels before that.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    @Override
    public boolean accept(String url, int imageType) {
        return activity.renderBuffer.toString().equals(url);
    }
}
