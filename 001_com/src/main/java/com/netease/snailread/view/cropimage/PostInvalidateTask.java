/*
 * Runnable that redraws the view; onDraw posts it delayed so the final frame uses the filtered
 * paint.
 */
package com.netease.snailread.view.cropimage;

class PostInvalidateTask implements Runnable {
    final NeteaseZoomableImageView view;

    PostInvalidateTask(NeteaseZoomableImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.postInvalidate();
    }

}
