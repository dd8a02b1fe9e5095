package com.netease.snailread.view.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomForBookImageRelativeLayout extends RelativeLayout {

    public static interface OnTapListener {
        public void onSingleTap();

        public void onDoubleTap();
    }

    OnTapListener tapListener;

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
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

}
