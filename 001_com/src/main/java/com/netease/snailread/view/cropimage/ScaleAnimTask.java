/*
 * Steps an animated zoom: each run takes the scale linearly from elapsed milliseconds as
 * startValue + delta·ms and calls zoomTo about (x, y), which clamps it. It reposts itself until
 * duration is reached.
 */
package com.netease.snailread.view.cropimage;

class ScaleAnimTask implements Runnable {
    final float duration;
    final long startTime;
    final float startValue;
    final float delta;
    final float x, y;
    final NeteaseZoomableImageView view;

    ScaleAnimTask(NeteaseZoomableImageView view, float duration, long startTime, float startValue, float delta, float x, float y) {
        this.view = view;
        this.duration = duration;
        this.startTime = startTime;
        this.startValue = startValue;
        this.delta = delta;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        // Capping at duration makes the final step land exactly on startValue + delta·duration.
        float currentMs = Math.min(duration, currentTime - startTime);
        float target = startValue + delta * currentMs;
        view.zoomTo(target, x, y);

        if (currentMs < duration) {
            view.post(this);
        }
    }
}
