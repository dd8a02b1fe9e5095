/*
 * Adapts MotionEvent so that callers can use the same calls with or without multi-touch support.
 * wrap returns the multi-touch subclass when getPointerCount exists. The base class passes the
 * action through unmasked and reports 0 for every indexed coordinate.
 */
package com.netease.snailread.view.book.imageex.multitouch;

import android.view.MotionEvent;

public class TouchEventWrapper {
	public final static boolean hasMultiTouch;
	public final static int actionPointerDown;
	public final static int actionPointerUp;
	// Detects multi-touch support and the pointer action constants via reflection
	static {
		boolean available = false;
		try {
			MotionEvent.class.getMethod("getPointerCount");
			available = true;
		} catch (Exception ignore) {
		}
		hasMultiTouch = available;
		// These are the fallback values, kept when the constants cannot be read by reflection.
		int pointerDown = 5, pointerUp = 6;
		if (hasMultiTouch) {
			try {
				pointerDown = MotionEvent.class.getField("ACTION_POINTER_DOWN")
						.getInt(null);
				pointerUp = MotionEvent.class.getField("ACTION_POINTER_UP").getInt(
						null);
			} catch (Exception ignore) {
			}
		}
		actionPointerDown = pointerDown;
		actionPointerUp = pointerUp;
	}
	protected MotionEvent event;

	public TouchEventWrapper(MotionEvent event) {
		this.event = event;
	}

	public static TouchEventWrapper wrap(MotionEvent event) {
		return hasMultiTouch ? new MultiTouchEventWrapper(event)
				: new TouchEventWrapper(event);
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	/**
	 * Without multi-touch every pointer reads as 0, so the distance between any two pointers is 0.
	 */
	public float getXAt(int i) {
		return 0;
	}

	public float getYAt(int i) {
		return 0;
	}

}
