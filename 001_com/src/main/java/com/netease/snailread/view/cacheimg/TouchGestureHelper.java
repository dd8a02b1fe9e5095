package com.netease.snailread.view.cacheimg;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Feeds touch events to a tap/scroll/fling detector and a pinch detector that share one listener.
 */
class TouchGestureHelper {

    /** Empty callbacks for both detectors; a listener overrides those it needs. */
    static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    TouchGestureHelper(Context context, SimpleGestureListener listener) {
        gestureDetector = new GestureDetector(context, listener);
        gestureDetector.setOnDoubleTapListener(listener);
        scaleDetector = new ScaleGestureDetector(context, listener);
    }

    /** The pinch detector sees every event; taps and drags are left out while a pinch runs. */
    boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled;
    }
}
