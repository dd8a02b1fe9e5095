package com.netease.snailread.view.book;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of {@link FlingRelativeLayout}: a horizontal fling (as the layout decided while
 * intercepting) calls the left or the right direction listener.
 */
class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final FlingRelativeLayout layout;

    FlingGestureListener(FlingRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!layout.horizontalSwipe) {
            return false;
        }
        if (velocityX < 0) {
            if (layout.leftListener != null) {
                layout.leftListener.onLeftSwipe();
                return true;
            }
        } else if (layout.rightListener != null) {
            layout.rightListener.onRightSwipe();
            return true;
        }
        return false;
    }
}
