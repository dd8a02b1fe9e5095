/*
 * Frame layout that offers every touch event to an optional GestureDetector before its children;
 * when the detector handles an event, the event counts as consumed and never reaches the child
 * views.
 */
package com.netease.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GestureFrameLayout extends FrameLayout {
    private GestureDetector detector;

    public GestureFrameLayout(Context context) {
        this(context,null);
    }

    public GestureFrameLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GestureFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Can be set at any time, or set to null; with null, events go straight to the normal
     * dispatch.
     */
    public void setGestureDetector(GestureDetector detector){
        this.detector = detector;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean blResult=false;
        if (detector!=null) {
            blResult = detector.onTouchEvent(ev);
        }
        // the children only get the event when the detector did not consume it
        return blResult||super.dispatchTouchEvent(ev);
    }
}
