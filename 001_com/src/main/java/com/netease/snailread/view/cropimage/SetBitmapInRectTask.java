/*
 * Deferred setBitmapWithRect call queued before layout; when it runs, it uses the view's current
 * getContentRect instead of a caller-supplied rect.
 */
package com.netease.snailread.view.cropimage;

import android.graphics.Bitmap;

class SetBitmapInRectTask implements Runnable {
    final NeteaseZoomableImageView view;
    final Bitmap bitmap;

    SetBitmapInRectTask(NeteaseZoomableImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.setBitmapWithRect(bitmap, view.getContentRect());
    }

}
