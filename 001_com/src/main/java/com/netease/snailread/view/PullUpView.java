package com.netease.snailread.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The desk's panel that the user pulls up: its content follows an upward drag; released past a
 * third of the panel's height it opens (the listener hears onPullUpTriggered), otherwise it falls
 * back (onPullUpCancelled). Open, the content stays moved up by its height, uncovering what lies
 * behind it; collapse() brings it back.
 */
public class PullUpView extends FrameLayout {

    public interface PullUpListener {
        void onPullUpTriggered();

        void onPullUpCancelled();
    }

    private static final int ANIMATION_DURATION = 250;

    private boolean enablePullUp = true;
    private boolean pulledUp;
    private PullUpListener moveListener;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private float offset;
    private ValueAnimator animator;

    public PullUpView(Context context) {
        this(context, null);
    }

    public PullUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnablePullUp(boolean enable) {
        this.enablePullUp = enable;
    }

    public void setMoveListener(PullUpListener listener) {
        this.moveListener = listener;
    }

    public boolean isPulledUp() {
        return pulledUp;
    }

    /** How far the content is pulled up, in px. */
    public float getPullOffset() {
        return offset;
    }

    private float openOffset() {
        return getHeight();
    }

    /** Opens the panel as a completed pull does, and tells the listener. */
    public void show() {
        if (!pulledUp) {
            pulledUp = true;
            animateTo(openOffset());
            if (moveListener != null) {
                moveListener.onPullUpTriggered();
            }
        }
    }

    public void collapse() {
        pulledUp = false;
        animateTo(0);
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(-value);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePullUp || pulledUp) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop && !canChildScrollDown()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    private boolean canChildScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollDown(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScrollDown(View view) {
        return view.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePullUp || pulledUp) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = downY - ev.getY();
                if (!dragging && dy > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(Math.max(0, Math.min(openOffset(), dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset > openOffset() / 3 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        pulledUp = true;
                        animateTo(openOffset());
                        if (moveListener != null) {
                            moveListener.onPullUpTriggered();
                        }
                    } else {
                        animateTo(0);
                        if (moveListener != null) {
                            moveListener.onPullUpCancelled();
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
