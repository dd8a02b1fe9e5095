/*
 * Reports page turns to the listener without any animation. stopAnimation and draw do nothing, so
 * a swipe, a tap or a programmatic turn ends in a single onTurnEnd call that carries a direction
 * and either TURNSUCCESS or TURNOVER. handlePointerEvent records the start and current touch
 * points, and getDirection classifies the drag from them. startTurnForward and startTurnBackward
 * fake a one-pixel drag so that they reuse the same classification. While canStartTurn answers
 * false, the listener is asked again on every move.
 */
package com.netease.commonreader.view.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class CurlPageTurn extends CurlAnimationBase {

    public CurlPageTurn(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void stopAnimation() {

    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public boolean handlePointerEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            reset();
            stopAnimation();

            setStartPoint(motionEvent.getX(), motionEvent.getY());
            setTouchPoint(motionEvent.getX(), motionEvent.getY());
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (!touchLocked) {
                // Any move clears autoFlip, so a release with autoFlip still set means this code
                // saw no move, and the touch is handled as a tap.
                autoFlip = false;
                setTouchPoint(motionEvent.getX(), motionEvent.getY());
                if (!canTurn) {
                    canTurn = listener.canStartTurn();
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (!touchLocked) {
                // A tap becomes a one-pixel drag away from the nearer edge. For example, on a
                // 1080-pixel view a tap at x=100 sets touchPoint.x to 101, which gives direction
                // 1. A tap at x=900 sets it to 899, which gives direction 2.
                if (!canTurn && autoFlip) {
                    if (touchStart.x < viewWidth / 2) {
                        touchPoint.x = touchStart.x + 1;
                    } else {
                        touchPoint.x = touchStart.x - 1;
                    }
                    canTurn = listener.canStartTurn();
                }
                if (canTurn) {
                    listener.onTurnEnd(getDirection(), TurnResult.TURNSUCCESS);
                } else {
                    listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
                }
            }
            reset();
        }

        return true;
    }

    // 0: 无方向, 1: 向右, 2: 向左
    @Override
    public int getDirection() {
        // Returns 0 unless the horizontal travel is more than 0.176 of the vertical travel. With
        // dx=20 and dy=100 the ratio is 0.2, so the drag counts. With dx=15 and dy=100 the ratio
        // is 0.15, so it gives 0. A purely horizontal drag (dy=0) always counts.
        if (touchPoint.x == touchStart.x) {
            this.direction = 0;
        } else if (touchPoint.x > touchStart.x) {
            float yLength = Math.abs(touchPoint.y - touchStart.y);
            float xLength = touchPoint.x - touchStart.x;
            if (yLength == 0) {
                this.direction = 1;
            } else if (xLength / yLength > 0.176) {
                this.direction = 1;
            } else {
                this.direction = 0;
            }
        } else {
            float yLength = Math.abs(touchPoint.y - touchStart.y);
            float xLength = touchStart.x - touchPoint.x;
            if (yLength == 0) {
                this.direction = 2;
            } else if (xLength / yLength > 0.176) {
                this.direction = 2;
            } else {
                this.direction = 0;
            }
        }

        // With clickTurn set, any drag of one pixel or less gives 2, overriding the checks above.
        // This includes the faked one-pixel taps and the forward turn.
        if (clickTurn) {
            float xLength = touchPoint.x - touchStart.x;
            if (Math.abs(xLength) <= 1) {
                direction = 2;
            }
        }
        return this.direction;
    }

    @Override
    public void startTurnForward() {
        reset();
        stopAnimation();

        // Start and touch lie one pixel apart on the bottom edge with the touch to the right, so
        // getDirection yields 1, or 2 when clickTurn is set.
        setStartPoint(0.09f, viewHeight);
        setTouchPoint(1.09f, viewHeight);

        canTurn = listener.canStartTurn();
        if (canTurn) {
            listener.onTurnEnd(getDirection(), TurnResult.TURNSUCCESS);
        } else {
            listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
        }
    }

    @Override
    public void startTurnBackward() {
        reset();
        stopAnimation();

        // Mirrors startTurnForward at the right edge: the touch lies one pixel left of the start,
        // so the direction is 2.
        setStartPoint(viewWidth - 0.09f, viewHeight);
        setTouchPoint(viewWidth - 1.09f, viewHeight);

        canTurn = listener.canStartTurn();
        if (canTurn) {
            listener.onTurnEnd(getDirection(), TurnResult.TURNSUCCESS);
        } else {
            listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
        }
    }
}
