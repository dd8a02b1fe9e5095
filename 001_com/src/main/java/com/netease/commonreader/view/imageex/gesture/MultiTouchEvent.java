/*
 * Multi-touch form of the event wrapper, which wrap returns when the pointer API exists; it masks
 * the action and reads per-pointer coordinates.
 */
package com.netease.commonreader.view.imageex.gesture;

import android.view.MotionEvent;

public class MultiTouchEvent extends TouchEventWrapper {

    public MultiTouchEvent(MotionEvent event) {
        super(event);
    }

    @Override
    public int getAction() {
        // Masking keeps only the action type, so a second finger going down matches
        // actionPointerDown whatever its pointer index.
        return super.getAction() & MotionEvent.ACTION_MASK;
    }

    @Override
    public float getPointerX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getPointerY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
