package com.netease.commonreader.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final CustomForBookImageRelativeLayout layout;
    
    ImageGestureListener(CustomForBookImageRelativeLayout layout) {
        this.layout = layout;
    }
    
    /**
     * A double tap calls onDoubleTap, which toggles zoom, and a confirmed single tap calls
     * onSingleTap, which hides the image. Returning false leaves events unconsumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (layout.tapListener != null) {
            layout.tapListener.onDoubleTap();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (layout.tapListener != null) {
            layout.tapListener.onSingleTap();
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
