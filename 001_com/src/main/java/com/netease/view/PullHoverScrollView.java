package com.netease.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the book detail page. It reports its scrolling; unless pulling is disabled, a drag
 * past its top (or bottom) that the handler allows moves the content with the finger, damped by a
 * PullHoverTracker, and on release the content springs back and the rebound listener is told.
 */
public class PullHoverScrollView extends ScrollView {

    public interface ScrollEventListener {
        void onScrollChanged(View v, int l, int t, int oldt);

        void onScrollPositionChanged(View view, int left, int top);
    }

    public interface ReboundListener {
        void onRebound();

        /** atTop: the content sprang back from a pull at the top. */
        void onReboundStateChanged(boolean atTop);
    }

    private static final int REBOUND_DURATION = 250;

    private ScrollEventListener scrollListener;
    private ReboundListener reboundListener;
    private PullHoverListener handler;
    private boolean disablePull;
    private final PullHoverTracker tracker = new PullHoverTracker();
    private float pullOffset;
    private ValueAnimator rebound;

    public PullHoverScrollView(Context context) {
        super(context);
    }

    public PullHoverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullHoverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollEventListener listener) {
        this.scrollListener = listener;
    }

    public void setOnReboundListener(ReboundListener listener) {
        this.reboundListener = listener;
    }

    public void setHandler(PullHoverListener handler) {
        this.handler = handler;
    }

    public void setDisablePull(boolean disable) {
        this.disablePull = disable;
    }

    /** How far the content is pulled away from its place; positive at the top. */
    public float getPullOffset() {
        return pullOffset;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldt);
            scrollListener.onScrollPositionChanged(this, l, t);
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean atTop() {
        return !canScrollVertically(-1);
    }

    private boolean atBottom() {
        return !canScrollVertically(1);
    }

    private boolean mayPull(float dy) {
        View content = content();
        if (disablePull || content == null) {
            return false;
        }
        if (dy > 0 && atTop()) {
            return handler == null || handler.canPullDown(this, content);
        }
        if (dy < 0 && atBottom()) {
            return handler == null || handler.canPullUp(this, content, content);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (handler != null && handler.onDispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tracker.startTracking(ev.getX(), ev.getY());
            tracker.stopTracking();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracker.startTracking(ev.getX(), ev.getY());
                tracker.stopTracking();
                break;
            case MotionEvent.ACTION_MOVE: {
                tracker.onMove(ev.getX(), ev.getY());
                float dy = tracker.getDeltaY();
                if (!tracker.isTracking() && mayPull(dy)) {
                    cancelRebound();
                    tracker.startTracking(ev.getX(), ev.getY());
                    tracker.setDirection(dy > 0 ? 1 : -1);
                }
                if (tracker.isTracking() && content != null) {
                    float next = pullOffset + dy;
                    // a pull never crosses back over the content's own place
                    if (tracker.getDirection() > 0 ? next < 0 : next > 0) {
                        next = 0;
                    }
                    pullOffset = next;
                    content.setTranslationY(pullOffset);
                    if (pullOffset == 0) {
                        tracker.stopTracking();
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracker.isTracking() || pullOffset != 0) {
                    tracker.stopTracking();
                    reboundContent();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelRebound() {
        if (rebound != null) {
            rebound.removeAllListeners();
            rebound.cancel();
            rebound = null;
        }
    }

    private void reboundContent() {
        final View content = content();
        final boolean fromTop = pullOffset > 0;
        cancelRebound();
        if (content == null || pullOffset == 0) {
            return;
        }
        if (reboundListener != null) {
            reboundListener.onRebound();
        }
        rebound = ValueAnimator.ofFloat(pullOffset, 0f);
        rebound.setDuration(REBOUND_DURATION);
        rebound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullOffset = (Float) animation.getAnimatedValue();
                content.setTranslationY(pullOffset);
            }
        });
        rebound.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pullOffset = 0;
                content.setTranslationY(0);
                if (reboundListener != null) {
                    reboundListener.onReboundStateChanged(fromTop);
                }
            }
        });
        rebound.start();
    }
}
