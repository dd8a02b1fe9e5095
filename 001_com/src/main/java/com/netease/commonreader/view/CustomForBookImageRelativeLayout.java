/*
 * Lets a GestureDetector, driven by ImageGestureListener, see every touch event that passes
 * through this layout's interception step. It also holds an OnTapListener set from outside.
 */
package com.netease.commonreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that passes intercepted touch events to a gesture detector.
 *
 */
public class CustomForBookImageRelativeLayout extends RelativeLayout {

    /**
     * Created at field initialisation, so it already exists when the constructor builds the
     * detector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new ImageGestureListener(this);
    GestureDetector gestureDetector;

    // listener
    OnTapListener tapListener;

    public CustomForBookImageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        tapListener = onTapListener;
    }

    /**
     * The detector only observes the event; the return value is the RelativeLayout default, so
     * interception behaves as in a plain RelativeLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);

        return super.onInterceptTouchEvent(ev);
    }

    public interface OnTapListener {
        void onDoubleTap();
        void onSingleTap();
    }
}
