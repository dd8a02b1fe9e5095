/*
 * Serves pointer-indexed coordinates straight from the event, and masks the action with
 * ACTION_MASK so that pointer-down and pointer-up compare equal whatever pointer index they carry.
 */
package com.netease.snailread.view.book.imageex.multitouch;

import android.view.MotionEvent;

public class MultiTouchEventWrapper extends TouchEventWrapper {

	public MultiTouchEventWrapper(MotionEvent event) {
		super(event);
	}

	@Override
	public int getAction() {
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	@Override
	public float getXAt(int i) {
		return event.getX(i);
	}

	@Override
	public float getYAt(int i) {
		return event.getY(i);
	}

}
