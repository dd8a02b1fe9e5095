/*
 * Applies one queued zoom step by multiplying the view's current scale by the step ratio about the
 * detector's midpoint as read at run time, then notifies the listener if one is set.
 */
package com.netease.commonreader.view.imageex.gesture;

class ZoomRunnable implements Runnable {

    final float targetScale;
    final ZoomGestureDetector owner;

    ZoomRunnable(ZoomGestureDetector owner, float targetScale) {
        this.owner = owner;
        this.targetScale = targetScale;
    }

    @Override
    public void run() {
        owner.imageView.zoomTo(targetScale * owner.imageView.getScale(), owner.midPoint.x, owner.midPoint.y);
        if (owner.listener != null) {
            owner.listener.onZoomEnd();
        }
    }
}
