/*
 * Receives bitmaps from BitmapCache for OCRActivity and shows only the one whose key equals
 * recognizedText's current string. Album images go into ocrImageView inside the scroll view and
 * the plain imageView is hidden; other images do the reverse. The shown bitmap is also kept as
 * sourceBitmap.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.imagecache.BitmapCache;

class OcrResultListener implements BitmapCache.ImageCallback {

    final OCRActivity activity;

    OcrResultListener(OCRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmap(final String key, final Bitmap bitmap) {
        if (activity.recognizedText.toString().equals(key) && bitmap != null) {
            if (activity.isFromAlbum) {
                activity.imageView.setVisibility(View.GONE);
                activity.imageScrollView.setVisibility(View.VISIBLE);
                activity.ocrImageView.setImageBitmap(bitmap);
            } else {
                activity.imageView.setVisibility(View.VISIBLE);
                activity.imageScrollView.setVisibility(View.GONE);
                activity.imageView.setImageBitmap(bitmap);
            }

            activity.sourceBitmap = bitmap;
        }
    }

    @Override
    public boolean accept(final String key, int width) {
        // Uses the same key test as onBitmap, so it returns false for any key other than the
        // current one.
        return activity.recognizedText.toString().equals(key);
    }
}
