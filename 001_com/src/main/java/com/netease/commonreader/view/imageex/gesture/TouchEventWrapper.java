/*
 * Wraps a MotionEvent so gesture code runs the same with or without multi-touch support. The
 * static block decides once, at class load, whether the pointer API exists and which action codes
 * mark an extra pointer going down or up. wrap then returns either the multi-touch subclass or
 * this single-touch base, whose pointer coordinates are always zero.
 */
package com.netease.commonreader.view.imageex.gesture;

import android.view.MotionEvent;

import java.lang.reflect.Field;

public class TouchEventWrapper {
    protected MotionEvent event;
    public static final boolean multiTouchSupported;
    public static final int actionPointerDown;
    public static final int actionPointerUp;

    // Probe the multi-touch API via reflection so older platforms fall back to single touch.
    static {
        boolean result = false;
        try {
            MotionEvent.class.getMethod("getPointerCount");
            result = true;
        } catch (Exception e) {

        }
        multiTouchSupported = result;
        // Fallback codes kept when the fields are absent or reading them fails.
        int pointerDown = 5;
        int pointerUp = 6;

        if (multiTouchSupported) {
            try {
                Field field = MotionEvent.class.getField("ACTION_POINTER_DOWN");
                pointerDown = field.getInt(null);
                field = MotionEvent.class.getField("ACTION_POINTER_UP");
                pointerUp = field.getInt(null);
            } catch (Exception e) {

            }
        }
        actionPointerDown = pointerDown;
        actionPointerUp = pointerUp;
    }

    public TouchEventWrapper(MotionEvent event) {
        this.event = event;
    }

    public static TouchEventWrapper wrap(MotionEvent event) {
        return multiTouchSupported ? new MultiTouchEvent(event) : new TouchEventWrapper(event);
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

    public float getPointerX(int pointerIndex) {
        // The single-touch base has no second pointer, so any spacing computed from these is zero.
        return 0.0F;
    }

    public float getPointerY(int pointerIndex) {
        return 0.0F;
    }
}
