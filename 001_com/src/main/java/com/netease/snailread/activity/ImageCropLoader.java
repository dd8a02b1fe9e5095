/*
 * Decodes the image at ImageCropActivity.sourcePath on a background thread and returns the bitmap
 * from BitmapUtil.adjustBitmap, which is given both the path and the decoded bitmap.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.snailread.util.BitmapUtil;

class ImageCropLoader extends AsyncTaskLoader {

    final ImageCropActivity activity;

    ImageCropLoader(ImageCropActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public Object loadInBackground() {
        return loadBitmap();
    }

    /**
     * 加载bitmap
     *
     * @return bitmap
     */
    public Bitmap loadBitmap() {
        Bitmap sourceBitmap = BitmapUtil.decodeFile(activity.sourcePath);
        return BitmapUtil.adjustBitmap(activity.sourcePath, sourceBitmap);
    }

    @Override
    protected void onStartLoading() {
        // Cancels any load in progress and forces a fresh one on every start, so no earlier result
        // is reused and each start decodes the file again.
        cancelLoad();
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Reset only stops loading; this loader holds no bitmap of its own to release.
        stopLoading();
    }
}
