package com.netease.snailread.view.book;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of {@link CustomForBookImageRelativeLayout}: hands single and double taps to the
 * layout's tap listener.
 */
class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final CustomForBookImageRelativeLayout layout;

    TapGestureListener(CustomForBookImageRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        layout.touched = !layout.touched;
        if (layout.tapListener != null) {
            layout.tapListener.onSingleTap();
            layout.tapListener.onTouchToggled(layout.touched);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (layout.tapListener != null) {
            layout.tapListener.onDoubleTap();
        }
        return true;
    }
}
