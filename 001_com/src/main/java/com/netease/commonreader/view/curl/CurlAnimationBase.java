/*
 * Holds the shared state of a page-turn animation: page bitmaps, view size, the listener, and the
 * start and current touch points. It also tracks the finger that drives the gesture. Subclasses
 * read these protected fields directly and call startTouch, moveTouch and isHorizontalSwipe from
 * their own event handling. Multi-finger changes reach handlePointerEvent here, which re-seeds the
 * start point on the newly tracked finger. reset clears the per-gesture flags between gestures.
 */
package com.netease.commonreader.view.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class CurlAnimationBase {

    /**
     * Callbacks from the animation: canStartTurn is asked before a turn begins, onTurnStart fires
     * on each drag step and animation frame, and onTurnEnd reports the outcome.
     */
    public interface TurnListener {
        void onTurnStart();
        void onTurnEnd(int direction, TurnResult turnResult);
        boolean canStartTurn();
    }

    /**
     * Each outcome carries a numeric code in a private field.
     */
    public enum TurnResult {
        TURNSUCCESS(0),
        TURNFAIL(1),
        TURNOVER(2);

        private final int code;

        TurnResult(int code){
            this.code = code;
        }
    }

    protected TurnListener listener;

    protected Drawable backgroundDrawable;
    protected int backgroundColor;

    protected Bitmap curPage;
    protected Bitmap nextPage;
    protected Bitmap prevPage;

    /**
     * When set, a movement of at most 1 px is treated as direction 2 by the subclass.
     */
    protected boolean clickTurn = false;

    protected PointF touchStart = new PointF();
    protected PointF touchPoint = new PointF();

    /**
     * x change between the last two moves of the tracked finger, read by hasHorizontalMove.
     */
    protected float deltaX;

    protected Context context;
    protected int viewWidth;
    protected int viewHeight;

    protected int direction;
    protected TurnResult turnResult;

    protected boolean canTurn;
    protected boolean touchLocked;
    /**
     * True until a drag begins moving the curl; while true, any turn that starts counts as
     * allowed.
     */
    protected boolean autoFlip;

    protected boolean moved;
    protected int touchSlop;
    /**
     * Id of the finger whose coordinates drive the gesture; switched when fingers go down or up.
     */
    protected int pointerId;

    protected CurlAnimationBase(Context context, int viewWidth, int viewHeight) {
        curPage = null;
        nextPage = null;
        prevPage = null;

        this.context = context;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        direction = 0;
        turnResult = TurnResult.TURNSUCCESS;

        canTurn = false;
        touchLocked = false;
        autoFlip = true;

        // Minimum travel in pixels before a move counts as a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(TurnListener listener) {
        this.listener = listener;
    }

    public void setPages(Bitmap currentPage, Bitmap next, Bitmap prev) {
        this.curPage = currentPage;
        this.nextPage = next;
        this.prevPage = prev;
    }

    /**
     * Clears the per-gesture flags; page bitmaps and touch points are kept.
     */
    public void reset() {
        canTurn = false;
        touchLocked = false;
        autoFlip = true;
    }

    /**
     * Blocks MOVE and UP from starting a turn until reset clears it.
     */
    public void lockTouch() {
        touchLocked = true;
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Reads the tracked finger; if that id is absent from the event, it falls back to the first
     * pointer.
     */
    protected float getPointerX(MotionEvent event) {
        int index = MotionEventCompat.findPointerIndex(event, pointerId);
        return (index < 0) ? event.getX() : MotionEventCompat.getX(event, index);
    }

    protected float getPointerY(MotionEvent event) {
        int index = MotionEventCompat.findPointerIndex(event, pointerId);
        return (index < 0) ? event.getY() : MotionEventCompat.getY(event, index);
    }

    /**
     * Always tracks the first pointer of the event and sets both start and current points to it.
     */
    public void startTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        pointerId = MotionEventCompat.getPointerId(event, 0);
        touchPoint.x = touchStart.x = x;
        touchPoint.y = touchStart.y = y;
        moved = false;
    }

    /**
     * Updates deltaX before touchPoint so it holds the step since the previous move; an event
     * without the tracked finger is ignored.
     */
    public void moveTouch(MotionEvent event) {
        int index = MotionEventCompat.findPointerIndex(event, pointerId);
        if (index >= 0) {
            float x = MotionEventCompat.getX(event, index);
            float y = MotionEventCompat.getY(event, index);

            deltaX = x - touchPoint.x;

            touchPoint.x = x;
            touchPoint.y = y;
        }
    }

    public void setStartPoint(float x, float y) {
        touchPoint.x = touchStart.x = x;
        touchPoint.y = touchStart.y = y;
        moved = false;
    }

    public void setTouchPoint(float x, float y) {
        touchPoint.x = x;
        touchPoint.y = y;
    }

    public boolean isMoved() {
        return moved;
    }

    /**
     * True only when the tracked finger has moved more than touchSlop horizontally from the start
     * and further horizontally than vertically.
     */
    public boolean isHorizontalSwipe(MotionEvent event) {
        boolean result = false;
        int index = MotionEventCompat.findPointerIndex(event, pointerId);
        if (index >= 0) {
            float x = MotionEventCompat.getX(event, index);
            float y = MotionEventCompat.getY(event, index);
            float xDiff = Math.abs(x - touchStart.x);
            float yDiff = Math.abs(y - touchStart.y);
            if (xDiff > touchSlop && xDiff > yDiff) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Needs at least 2 px of x travel since the previous move, so tiny jitter does not move the
     * curl.
     */
    protected boolean hasHorizontalMove() {
        return Math.abs(deltaX) >= 2.0f;
    }

    public abstract void stopAnimation();
    public abstract void startTurnForward();
    public abstract void startTurnBackward();

    public abstract void draw(Canvas canvas);

    public int getDirection() {
        return direction;
    }

    public void setBgColor(int color) {
        this.backgroundColor = color;
    }

    public void setBackground(Drawable drawable) {
        this.backgroundDrawable = drawable;
    }

    /**
     * Uses the masked action so secondary-finger events are seen. Tracking moves to the remaining
     * finger, or to a new one, and the start point is reset there (offset by 0.5 px). The result
     * is always false.
     */
    public boolean handlePointerEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        final int pointerIndex = MotionEventCompat.getActionIndex(event);

        if (MotionEvent.ACTION_POINTER_UP == action) {
            final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
            if (pointerId == this.pointerId) {
                // Assumes the remaining finger is index 1 when index 0 lifts, otherwise index 0.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                this.pointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                touchStart.x = MotionEventCompat.getX(event, newPointerIndex) + 0.5f;
                touchStart.y = MotionEventCompat.getY(event, newPointerIndex) + 0.5f;
                touchPoint.x = touchStart.x;
                touchPoint.y = touchStart.y;
                autoFlip = true;
            }
        } else if (MotionEvent.ACTION_POINTER_DOWN == action) {
            // A newly pressed finger takes over the gesture.
            this.pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
            touchStart.x = MotionEventCompat.getX(event, pointerIndex) + 0.5f;
            touchStart.y = MotionEventCompat.getY(event, pointerIndex) + 0.5f;
            touchPoint.x = touchStart.x;
            touchPoint.y = touchStart.y;
            moved = false;
        }

        return false;
    }

    public void setClickTurn(boolean clickTurn) {
        this.clickTurn = clickTurn;
    }
}
