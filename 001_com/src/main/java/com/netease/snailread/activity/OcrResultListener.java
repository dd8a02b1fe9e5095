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
        if (activity.imageKey.toString().equals(key) && bitmap != null) {
            if (activity.cropMode) {
                activity.imageView.setVisibility(View.GONE);
                activity.plainImageView.setVisibility(View.VISIBLE);
                activity.cropImageView.setBitmap(bitmap);
            } else {
                activity.imageView.setVisibility(View.VISIBLE);
                activity.plainImageView.setVisibility(View.GONE);
                activity.imageView.setImageBitmap(bitmap);
            }

            activity.currentBitmap = bitmap;
        }
    }

    @Override
    public boolean accept(final String key, int width) {
        return activity.imageKey.toString().equals(key);
    }
}
