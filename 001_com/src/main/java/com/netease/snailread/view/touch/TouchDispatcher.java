package com.netease.snailread.view.touch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Looks at a screen's touches before its views do. A screen that is not touchable swallows them;
 * a screen with swipe enabled closes on a rightward swipe that starts at its left edge.
 */
public class TouchDispatcher {

    public interface Listener {
        Activity getActivity();

        boolean isSwipeEnabled();

        boolean isTouchable();
    }

    /** Width of the left edge a swipe must start in, in dp. */
    static final int EDGE_DP = 24;

    private Listener listener;
    private final int touchSlop;
    private final float edgeWidth;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean swiping;

    public TouchDispatcher(Listener listener) {
        this.listener = listener;
        Activity activity = listener.getActivity();
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        edgeWidth = EDGE_DP * activity.getResources().getDisplayMetrics().density;
    }

    /** True when the event is taken here and must not reach the views. */
    public boolean dispatch(MotionEvent ev) {
        if (listener == null) {
            return false;
        }
        if (!listener.isTouchable()) {
            return true;
        }
        if (!listener.isSwipeEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = downX <= edgeWidth;
                swiping = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !swiping) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop && dx > dy) {
                        swiping = true;
                    } else if (dy > touchSlop) {
                        tracking = false;
                    }
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    tracking = false;
                    Activity activity = listener.getActivity();
                    int width = activity.getWindow().getDecorView().getWidth();
                    if (ev.getX() - downX > width / 3f) {
                        activity.finish();
                    }
                    return true;
                }
                tracking = false;
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean taken = swiping;
                swiping = false;
                tracking = false;
                return taken;
        }
        return swiping;
    }

    public void release() {
        listener = null;
    }
}
