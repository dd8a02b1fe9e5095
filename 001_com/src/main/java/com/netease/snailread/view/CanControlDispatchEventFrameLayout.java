package com.netease.snailread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Content frame of the base screens. While intercepting (the loading view shows over it), it takes
 * every touch so that nothing under the loading view can be clicked.
 */
public class CanControlDispatchEventFrameLayout extends FrameLayout {

    private boolean interceptEvent;

    public CanControlDispatchEventFrameLayout(Context context) {
        super(context);
    }

    public CanControlDispatchEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanControlDispatchEventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptEvent(boolean intercept) {
        this.interceptEvent = intercept;
    }

    public void setInterceptTouchEvent(boolean intercept) {
        setInterceptEvent(intercept);
    }

    public boolean isInterceptEvent() {
        return interceptEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptEvent || super.onTouchEvent(event);
    }
}
