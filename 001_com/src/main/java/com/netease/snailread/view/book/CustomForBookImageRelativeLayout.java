/*
 * Passes every touch that goes through this layout to a GestureDetector in onInterceptTouchEvent
 * without claiming the touch itself, so child views keep receiving their events. The detector
 * reports to a TapGestureListener created with this layout, and tapListener and touched hold the
 * callback target and the toggle state. Only the XML-style constructor exists, so the layout is
 * built with an AttributeSet.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomForBookImageRelativeLayout extends RelativeLayout {

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    public static interface OnTapListener {
        public default void onSingleTap() {}

        public default void onDoubleTap() {}

        /** A single tap: true the first time (the controls go), false the next, and so on. */
        public default void onTouchToggled(boolean touched) {}
    }

    OnTapListener tapListener;
    boolean touched = false;

    /**
     * Field initializers run before the constructor body, so this listener exists when the
     * detector is created.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new TapGestureListener(this);

    GestureDetector gestureDetector;

    public CustomForBookImageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Fed before super. The return value is RelativeLayout's own, so this class adds no
        // interception.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

}
