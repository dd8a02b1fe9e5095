package com.netease.snailread.view.cacheimg;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pager of the gallery. A drag past the first page (rightwards) or past the last page (leftwards)
 * tells the edge listener, once per gesture.
 */
public class GalleryViewPager extends ViewPager {

    public interface OnEdgeListener {
        void onFirstImage();

        void onLastImage();
    }

    private OnEdgeListener edgeListener;
    private final int touchSlop;
    private float downX;
    private boolean edgeReported;

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSideListener(OnEdgeListener listener) {
        this.edgeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                edgeReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkEdge(ev.getX() - downX);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkEdge(float dx) {
        if (edgeReported || edgeListener == null || getAdapter() == null || Math.abs(dx) <= touchSlop) {
            return;
        }
        int current = getCurrentItem();
        if (dx > 0 && current == 0) {
            edgeReported = true;
            edgeListener.onFirstImage();
        } else if (dx < 0 && current == getAdapter().getCount() - 1) {
            edgeReported = true;
            edgeListener.onLastImage();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range after a pinch in a child
            return false;
        }
    }
}
