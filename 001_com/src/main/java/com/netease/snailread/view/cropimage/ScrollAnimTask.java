/*
 * Drives a fling: each run evaluates the view's cubic ease-out on both axes at the elapsed time,
 * translates by the change since the last run, then re-clamps the image with centerImage. It
 * reposts itself while time remains, storing the post result in view.flinging, and calls stopFling
 * at the end.
 */
package com.netease.snailread.view.cropimage;

class ScrollAnimTask implements Runnable {
    final float duration;
    final long startTime;
    final NeteaseZoomableImageView view;
    final float endX;
    final float endY;
    float lastX = 0;
    float lastY = 0;

    ScrollAnimTask(NeteaseZoomableImageView view, float duration, long startTime, float endX, float endY) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.endX = endX;
        this.endY = endY;

        this.lastX = 0;
        this.lastY = 0;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        float currentMs = Math.min(duration, currentTime - startTime);
        float nextX = view.easeOut(currentMs, 0, endX, duration);
        float nextY = view.easeOut(currentMs, 0, endY, duration);
        // Only the difference is applied, because translate adds to suppMatrix rather than setting
        // it.
        float targetX = nextX - lastX;
        float targetY = nextY - lastY;
        view.translate(targetX, targetY);
        view.centerImage(true, true, false);
        lastX = nextX;
        lastY = nextY;

        if (currentMs < duration) {
            view.flinging = view.post(this);
        } else {
            view.stopFling();
        }
    }

}
