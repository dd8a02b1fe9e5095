/*
 * Deferred setBitmap call, held as the view's pending layout task and replayed in onLayout with
 * the same bitmap and fit flag.
 */
package com.netease.snailread.view.cropimage;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {
    final NeteaseZoomableImageView view;
    final Bitmap bitmap;
    final boolean fit;

    SetBitmapTask(NeteaseZoomableImageView view, Bitmap bitmap, boolean fit) {
        this.view = view;
        this.bitmap = bitmap;
        this.fit = fit;
    }

    @Override
    public void run() {
        view.setBitmap(bitmap, fit);
    }

}
