package com.netease.snailread.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still moves it.
 */
public class CustomViewPager extends ViewPager {

    private boolean allowedScrolling = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowedScrolling(boolean allowed) {
        this.allowedScrolling = allowed;
    }

    public boolean isAllowedScrolling() {
        return allowedScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowedScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowedScrolling && super.onTouchEvent(ev);
    }
}
