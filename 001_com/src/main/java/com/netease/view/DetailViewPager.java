/*
 * View pager that takes over a drag once it is mostly horizontal. onInterceptTouchEvent records
 * the position on each DOWN and MOVE event and claims the gesture when the horizontal step goes
 * past the system touch slop and is larger than the vertical step. Every other case is left to the
 * parent pager.
 */
package com.netease.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.netease.snailread.pageindicator.CustomViewPager;

public class DetailViewPager extends CustomViewPager {

    public DetailViewPager(Context context) {
        super(context);
        initTouchSlop();
    }

    public DetailViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initTouchSlop();
    }

    private int touchSlop;
    private float lastX, lastY;

    private void initTouchSlop() {
        // Scaled slop for this device's density, in pixels.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {

            float curX = ev.getX();
            float curY = ev.getY();

            // Differences are taken between consecutive MOVE events, not from the DOWN point,
            // because lastX and lastY are updated on every move.
            float xDiff = curX - lastX;
            float yDff = curY - lastY;

            lastX = ev.getX();
            lastY = ev.getY();

            // A horizontal step of 12 px against a vertical step of 3 px, with a slop of 8,
            // intercepts. A 12 px vertical step would not.
            if (Math.abs(xDiff) > touchSlop && Math.abs(xDiff) > Math.abs(yDff)) {
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {

            // Resetting on DOWN keeps the first MOVE from being compared with the previous
            // gesture.
            lastX = ev.getX();
            lastY = ev.getY();

        }
        // When this check does not intercept, the parent pager still decides.
        return super.onInterceptTouchEvent(ev);
    }
}
