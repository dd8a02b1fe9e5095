/*
 * Turns pages by sliding them horizontally. While dragging, draw shifts two page bitmaps by the
 * horizontal touch displacement. On release, animateTurn scrolls touchPoint.x either to a full
 * page width from the start or back to it, and ScrollHandler replays each step into touchPoint.
 * touchPoint, touchStart, direction and turnResult are shared with that handler. stopAnimation,
 * run at each new gesture, ends an unfinished turn by reporting its result first.
 */
package com.netease.commonreader.view.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * 翻页视图。
 */
public class ScrollPageTurn extends CurlAnimationBase {

    Scroller scroller;
    Handler handler = new ScrollHandler(this);

    public ScrollPageTurn(Context context, int width, int height) {
        super(context, width, height);
        scroller = new Scroller(context);
    }

    /**
     * The page that would slide in must exist. Otherwise the turn fails at once and nothing
     * animates.
     */
    public void animateTurn(int duration) {
        if (getDirection() == 1) {
            if (curPage == null) {
                listener.onTurnEnd(direction, TurnResult.TURNFAIL);
                return;
            }
        } else {
            if (prevPage == null) {
                listener.onTurnEnd(direction, TurnResult.TURNFAIL);
                return;
            }
        }
        int dx;

        // On success the scroll ends a full width from the start. For example, with width 1080,
        // start 100 and touch 400, direction 1 gives dx = 780 and an end of 1180, an offset of
        // 1080.
        if (shouldTurn()) {
            turnResult = TurnResult.TURNSUCCESS;
            if (getDirection() == 1)
                dx = viewWidth - (int) (touchPoint.x - touchStart.x);
            else
                dx = (int) (touchStart.x - touchPoint.x) - viewWidth;

        } else {
            turnResult = TurnResult.TURNFAIL;
            // On failure dx returns touchPoint.x to touchStart.x, an offset of 0.
            dx = (int) (touchStart.x - touchPoint.x);
        }

        scroller.startScroll((int) touchPoint.x, 0, dx, 0, duration);

        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    }

    //立刻完成翻页回调
    @Override
    public void stopAnimation() {
        // Does nothing when no scroll is running. Otherwise it drops the pending frames and
        // reports the turn's result immediately.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            handler.removeMessages(0);
            listener.onTurnEnd(direction, turnResult);
        }
    }

    public boolean shouldTurn() {
        // viewWidth/8 is integer division: a 1080-pixel view needs more than 135 pixels of drag
        // unless autoFlip is set.
        return autoFlip || (Math.abs(touchPoint.x - touchStart.x) > viewWidth / 8);
    }

    @Override
    public void draw(Canvas canvas) {
        int x = (int) (touchPoint.x - touchStart.x);
        if (getDirection() == 1) {//绘制正向翻页
            if (curPage != null) {
                // For direction 1, curPage enters from the left with its right edge at x while
                // nextPage moves right. At x=540 each shows half.
                canvas.drawBitmap(curPage, x - viewWidth, 0, null);
                canvas.drawBitmap(nextPage, x, 0, null);
            } else
                canvas.drawBitmap(nextPage, 0, 0, null);

        } else {//绘制反向翻页
            if (prevPage != null) {
                // For direction 2, x is negative, so nextPage moves left and prevPage follows with
                // its left edge at x + viewWidth.
                canvas.drawBitmap(nextPage, x, 0, null);
                canvas.drawBitmap(prevPage, x + viewWidth, 0, null);
            } else
                canvas.drawBitmap(nextPage, 0, 0, null);
        }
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
                autoFlip = false;
                setTouchPoint(motionEvent.getX(), motionEvent.getY());
                if (!canTurn) {
                    canTurn = listener.canStartTurn();
                }
                if (canTurn) {
                    // onTurnStart fires on every move once the listener has allowed the turn.
                    listener.onTurnStart();
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (!touchLocked) {
                if (!canTurn && autoFlip) {
                    if (touchStart.x < viewWidth / 2) {
                        touchPoint.x = touchStart.x + 1;
                    } else {
                        touchPoint.x = touchStart.x - 1;
                    }
                    canTurn = listener.canStartTurn();
                }
                if (canTurn) {
                    animateTurn(800);
                } else {
                    listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
                }
            }
            reset();
        }
        return true;
    }

    // 1: 向右, 2: 向左
    @Override
    public int getDirection() {
        // Zero displacement also counts as direction 2.
        if (touchPoint.x > touchStart.x)
            this.direction = 1;
        else
            this.direction = 2;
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

        // One pixel of drag never exceeds viewWidth/8 when the width is 8 or more, so completing
        // the turn depends on autoFlip in shouldTurn.
        setStartPoint(0.09f, viewHeight);
        setTouchPoint(1.09f, viewHeight);
        canTurn = listener.canStartTurn();
        if (canTurn) {
            animateTurn(800);
        } else {
            listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
        }
    }

    @Override
    public void startTurnBackward() {
        reset();
        stopAnimation();

        setStartPoint(viewWidth - 0.09f, viewHeight);
        setTouchPoint(viewWidth - 1.09f, viewHeight);
        canTurn = listener.canStartTurn();
        if (canTurn) {
            animateTurn(800);
        } else {
            listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
        }
    }
}
