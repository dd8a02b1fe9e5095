/*
 * Turns raw touches into pans and pinch zooms on an ImageViewTouch. One finger drags the image by
 * each move's delta. A second finger landing more than 10 px away switches to zoom, where each
 * move posts a ZoomRunnable carrying the spacing ratio since the last zoom step. Lifting any
 * finger or cancelling returns to idle until the next first-finger down.
 */
package com.netease.commonreader.view.imageex.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;

import com.netease.commonreader.view.imageex.ImageViewTouch;

public class ZoomGestureDetector {

    ImageViewTouch imageView;
    private Handler handler;
    OnZoomListener listener;

    // 0: idle, 1: dragging, 2: zooming
    private int mode = 0;
    private PointF lastPoint = new PointF();
    PointF midPoint = new PointF();
    private float lastDistance = 1f;
    private float scale = 0.0F;

    public ZoomGestureDetector(Context context, ImageViewTouch imageView) {
        this.imageView = imageView;
        this.handler = new Handler();
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        TouchEventWrapper touchEvent = TouchEventWrapper.wrap(event);
        int action = touchEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            handleDown(touchEvent);
        } else if (action == TouchEventWrapper.actionPointerDown) {
            handlePointerDown(touchEvent);
        } else if (action == MotionEvent.ACTION_UP ||
                action == TouchEventWrapper.actionPointerUp ||
                action == MotionEvent.ACTION_CANCEL) {
            mode = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            handleMove(touchEvent);
        }

        // Every event is reported as consumed, including actions no branch handles.
        return true;
    }

    private void handleDown(TouchEventWrapper event) {
        lastPoint.set(event.getX(), event.getY());
        mode = 1;
        scale = 0.0F;
    }

    private void handlePointerDown(TouchEventWrapper event) {
        lastDistance = getSpacing(event);
        // At or below 10 px the mode stays unchanged, which also keeps the later division by
        // lastDistance away from near-zero values; with the single-touch wrapper the spacing is
        // always 0, so zoom never starts.
        if (lastDistance > 10f) {
            // The zoom centre is fixed when the second finger lands and is not updated while
            // zooming.
            computeMidPoint(midPoint, event);
            mode = 2;
        }
    }

    private void handleMove(TouchEventWrapper event) {
        if (mode == 1) {
            // Pans by the change since the previous move: with the last point at (100, 200) and
            // the current one at (110, 195), this calls panBy(10, -5).
            imageView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
            lastPoint.set(event.getX(), event.getY());
        } else if (mode == 2) {
            float newDistance = getSpacing(event);
            if (newDistance > 10f) {
                // The ratio is relative to the previous move that zoomed, not the gesture start:
                // spacing 100 to 110 gives 1.1, applied on top of the current scale, so steps
                // compound.
                scale = newDistance / lastDistance;
                // The zoom runs later on the looper of the thread that built the detector, so
                // several steps can queue before any of them runs.
                handler.post(new ZoomRunnable(this, scale));
                lastDistance = newDistance;
            }
        }
    }

    private float getSpacing(TouchEventWrapper event) {
        // Only pointer indices 0 and 1 are used; further fingers are ignored.
        float x = event.getPointerX(0) - event.getPointerX(1);
        float y = event.getPointerY(0) - event.getPointerY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void computeMidPoint(PointF point, TouchEventWrapper event) {
        float x = (event.getPointerX(0) + event.getPointerX(1)) / 2;
        float y = (event.getPointerY(0) + event.getPointerY(1)) / 2;
        point.set(x, y);
    }

    public interface OnZoomListener {
        void onZoomEnd();
    }
}
