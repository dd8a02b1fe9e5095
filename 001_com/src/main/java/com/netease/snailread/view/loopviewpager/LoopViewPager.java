package com.netease.snailread.view.loopviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the desk's book covers that goes round: a swipe on past the last page shows the first
 * one, and a swipe back from the first page shows the last one. Page indexes stay the adapter's.
 */
public class LoopViewPager extends ViewPager {

    /** Share of the width a swipe past an end must cover to go round. */
    static final float LOOP_DRAG_RATIO = 0.2f;

    private float downX;
    private int downItem;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downItem = getCurrentItem();
                break;
            case MotionEvent.ACTION_UP:
                boolean handled = super.dispatchTouchEvent(ev);
                loopIfPastAnEnd(ev.getX() - downX);
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loopIfPastAnEnd(float dx) {
        if (getAdapter() == null || getAdapter().getCount() < 2 || getWidth() <= 0) {
            return;
        }
        int last = getAdapter().getCount() - 1;
        float min = getWidth() * LOOP_DRAG_RATIO;
        if (downItem == last && getCurrentItem() == last && dx < -min) {
            setCurrentItem(0, false);
        } else if (downItem == 0 && getCurrentItem() == 0 && dx > min) {
            setCurrentItem(last, false);
        }
    }
}
