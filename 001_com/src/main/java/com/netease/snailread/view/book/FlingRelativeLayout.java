/*
 * A RelativeLayout that takes over touch streams it judges to be horizontal swipes, while leaving
 * touches on certain child views to normal dispatch. onInterceptTouchEvent feeds each event that
 * gets past the child-view checks to a GestureDetector built with a FlingGestureListener for this
 * layout, and tracks the down point and last point. Once a move has gone past the touch slop and
 * stays mostly sideways, it returns true. From then on onTouchEvent receives the stream and hands
 * it to the same detector. The swipe listeners are stored in package-visible fields.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class FlingRelativeLayout extends RelativeLayout {

    private int touchSlop;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    /**
     * A move counts as horizontal only while its vertical distance is under 0.35 of its horizontal
     * distance.
     */
    private final float maxSlopeRatio = 0.35f;
    int touchSlopSquare;
    boolean horizontalSwipe = false;
    LeftDirectionListener leftListener;
    RightDirectionListener rightListener;
    private Context context;
    private GestureDetector gestureDetector = null;
    private View swipeView;
    private View guardView;
    private View leftView;
    private View rightView;
    /**
     * Scratch rectangle reused for every hit test, so no Rect is allocated per event.
     */
    Rect hitRect = new Rect();

    public interface LeftDirectionListener {
        void onLeftSwipe();
    }

    public interface RightDirectionListener {
        void onRightSwipe();
    }

    public FlingRelativeLayout(Context context) {
        super(context);
        initGesture(context);
    }

    public FlingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public FlingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture(context);
    }

    private void initGesture(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        touchSlopSquare = touchSlop * touchSlop;
        gestureDetector = new GestureDetector(context, new FlingGestureListener(this));
    }

    public void setDirectionViews(View leftView, View rightView) {
        this.leftView = leftView;
        this.rightView = rightView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        if (swipeView != null) {
            if (guardView != null) {
                if (guardView.getVisibility() == VISIBLE) {
                    swipeView.getHitRect(hitRect);
                    // getHitRect reports the rectangle in the child's parent coordinates. The
                    // offset converts it into this layout's coordinates so it can be compared with
                    // the event.
                    offsetDescendantRectToMyCoords(swipeView, hitRect);
                    if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                        return super.onInterceptTouchEvent(event);
                    }

                }
            }
        }

        // The left-view exemption applies only while both side views are visible.
        if (leftView != null && leftView.getVisibility()== VISIBLE && rightView != null && rightView.getVisibility()== VISIBLE) {
            hitRect.setEmpty();
            // The rectangle is used without an offset, so it matches event coordinates only when
            // leftView is a direct child.
            leftView.getHitRect(hitRect);
            // touches inside the left view are left to the default handling
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                return super.onInterceptTouchEvent(event);
            }

        }

        final int action = event.getAction();

        if (gestureDetector != null) {
            // Only events that got past the checks above are fed to the detector, including the
            // down that starts a gesture.
            gestureDetector.onTouchEvent(event);
        }

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // x、y重新取值
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastX = downX;
                lastY = downY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float xDistance = Math.abs(event.getX() - downX);
                final float yDistance = Math.abs(event.getY() - downY);
                // Example: a move of 40 px across and 10 px down gives ratio 0.25, which
                // intercepts if 40 exceeds the slop. With no horizontal movement the ratio is
                // infinite or NaN, and both fail the test.
                final float ratio = yDistance / xDistance;
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                if (xDistance > touchSlop && ratio < maxSlopeRatio) {
                    horizontalSwipe = true;
                    intercept = true;
                } else {
                    horizontalSwipe = false;
                }
                break;

        }

        // Returning true sends a cancel to the child that held the touch, and the remaining events
        // go to onTouchEvent.
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = (int) event.getX();
        lastY = (int) event.getY();

        if (gestureDetector != null) {
            // The detector's result decides whether this layout keeps receiving the rest of the
            // stream.
            return gestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    public void setLeftDirectionListener(LeftDirectionListener listener) {
        leftListener = listener;
    }

    public void setRightDirectionListener(RightDirectionListener listener) {
        rightListener = listener;
    }

}
