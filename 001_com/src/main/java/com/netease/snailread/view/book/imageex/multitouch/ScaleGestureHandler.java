/*
 * Turns raw touch events into panning and pinch zooming on an ImageViewTouch. One finger pans by
 * the distance moved since the last event. A second finger placed far enough away switches to
 * zooming, and each zoom step is posted to the main thread as a ZoomRunnable. That runnable reads
 * midPoint, imageView and scaleEndListener from this handler, so imageView must be set before the
 * first move arrives.
 */
package com.netease.snailread.view.book.imageex.multitouch;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.netease.commonreader.view.imageex.ImageViewTouch;

public class ScaleGestureHandler {
	private static final float MIN_SCALE_SPAN = 10;
	private PointF lastPoint = new PointF();
	ImageViewTouch imageView;
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 0 means idle, 1 means panning with one finger, and 2 means pinch zooming.
	 */
	private int state;
	private float lastSpan;
	private float scale;
	PointF midPoint = new PointF();
	OnScaleEndListener scaleEndListener;

	public interface OnScaleEndListener {
		void onScaleEnd();
	}

	public void setOnScaleEndListener(OnScaleEndListener listener) {
		this.scaleEndListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		TouchEventWrapper wp = TouchEventWrapper.wrap(event);
		int action = wp.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			onActionDown(wp);
		} else if (action == TouchEventWrapper.actionPointerDown) {
			onActionPointerDown(wp);
		} else if (action == MotionEvent.ACTION_UP
				|| action == TouchEventWrapper.actionPointerUp
				|| action == MotionEvent.ACTION_CANCEL) {
			// Lifting any finger ends both modes. Panning does not resume with the remaining
			// finger until a new ACTION_DOWN arrives.
			state = 0;
		} else if (action == MotionEvent.ACTION_MOVE) {
			onActionMove(wp);
		}

		return true;
	}

	private void onActionDown(TouchEventWrapper wp) {
		lastPoint.set(wp.getX(), wp.getY());
		state = 1;
		scale = 0;
	}

	private void onActionPointerDown(TouchEventWrapper wp) {
		lastSpan = getSpan(wp);
		// When the fingers are MIN_SCALE_SPAN or less apart, the state stays unchanged, so a
		// near-coincident second touch keeps panning.
		if (lastSpan > MIN_SCALE_SPAN) {
			computeMidPoint(midPoint, wp);
			state = 2;
		}
	}

	private void onActionMove(TouchEventWrapper wp) {
		if (state == 1) {
			float dx = wp.getX() - lastPoint.x;
			float dy = wp.getY() - lastPoint.y;
			imageView.panBy(dx, dy);
			lastPoint.set(wp.getX(), wp.getY());
		} else if (state == 2) {
			float span = getSpan(wp);
			if (span > MIN_SCALE_SPAN) {
				// Each ratio is taken against the previous span, so steps compound: spans going
				// from 100 to 120 post 1.2, which is then multiplied into the view's current
				// scale.
				scale = span / lastSpan;
				handler.post(new ZoomRunnable(this, scale));
			}
			// lastSpan moves on even when the span is under the threshold, so the next ratio is
			// measured from this event.
			lastSpan = span;
		}
	}

	private float getSpan(TouchEventWrapper wp) {
		float dx = wp.getXAt(0) - wp.getXAt(1);
		float dy = wp.getYAt(0) - wp.getYAt(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void computeMidPoint(PointF result, TouchEventWrapper wp) {
		result.set((wp.getXAt(0) + wp.getXAt(1)) / 2,
				(wp.getYAt(0) + wp.getYAt(1)) / 2);
	}

}
