/*
 * Turns pages as a cover slide: the moving page passes over a still page while a 40-pixel shadow
 * strip trails its edge. A drag updates touchPoint through the base class's touch helpers. On
 * release, animateTurn runs a 200 ms linear scroll, and ShadowHandler replays it into touchPoint
 * and reports the end. Because shouldTurn accepts any non-zero horizontal displacement, almost
 * every drag that the listener allows completes. stopAnimation, run at each new gesture or
 * programmatic turn, first reports any turn still in progress.
 */
package com.netease.commonreader.view.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * 有阴影的翻页
 *
 */
public class ShadowPageTurn extends CurlAnimationBase {

    GradientDrawable shadow;
    Scroller scroller;
    int[] shadowColors;
    Handler handler = new ShadowHandler(this);

    public ShadowPageTurn(Context context, int width, int height) {
        super(context, width, height);
        // The linear interpolator keeps the page moving at constant speed for the whole 200 ms.
        scroller = new Scroller(context, new LinearInterpolator());
        shadowColors = new int[]{0x55000000, 0x00000000};
        // The gradient runs left to right, darkest at the moving page's edge and fading to
        // transparent 40 pixels to the right.
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        shadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    public void animateTurn(int duration) {
        // The page that would slide in must exist. Otherwise the turn fails at once.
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
        // For example, with width 1080, start 100 and touch 400, direction 1 gives dx = 780, so
        // the scroll ends at an offset of 1080. Direction 2 ends at -1080.
        if (shouldTurn()) {
            turnResult = TurnResult.TURNSUCCESS;
            if (getDirection() == 1)
                dx = viewWidth - (int) (touchPoint.x - touchStart.x);
            else
                dx = (int) (touchStart.x - touchPoint.x) - viewWidth;

        } else {//回滚至起点
            turnResult = TurnResult.TURNFAIL;
            dx = (int) (touchStart.x - touchPoint.x);
        }
        scroller.startScroll((int) touchPoint.x, 0, dx, 0, duration);
        Message msg = handler.obtainMessage(0);
        handler.sendMessage(msg);
    }

    //立刻完成翻页回调
    @Override
    public void stopAnimation() {
        // Does nothing when idle. Otherwise it drops the pending frames and reports the turn's
        // result at once.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            handler.removeMessages(0);
            listener.onTurnEnd(direction, turnResult);
        }
    }

    public boolean shouldTurn() {
        // Any horizontal displacement at all commits the turn, so TURNFAIL comes only with zero
        // displacement and autoFlip cleared.
        return autoFlip || (Math.abs(touchPoint.x - touchStart.x) > 0);
    }

    @Override
    public void draw(Canvas canvas) {
        int x = (int) (touchPoint.x - touchStart.x);
        if (getDirection() == 1) {//绘制正向翻页
            if (curPage != null) {
                // For direction 1, nextPage stays still while curPage slides over it from the
                // left, with its right edge and the shadow at x.
                canvas.drawBitmap(nextPage, 0, 0, null);
                canvas.drawBitmap(curPage, x - viewWidth, 0, null);
                shadow.setBounds(x, 0, x + 40, viewHeight);
                shadow.draw(canvas);
            } else
                canvas.drawBitmap(nextPage, 0, 0, null);


        } else {//绘制反向翻页
            if (prevPage != null) {
                // For direction 2, prevPage stays still while nextPage slides left, and the shadow
                // starts at its right edge, x + viewWidth.
                canvas.drawBitmap(prevPage, 0, 0, null);
                canvas.drawBitmap(nextPage, x, 0, null);
                shadow.setBounds(x + viewWidth, 0, x + viewWidth + 40, viewHeight);
                shadow.draw(canvas);
            } else
                canvas.drawBitmap(nextPage, 0, 0, null);
        }
    }

    @Override
    public boolean handlePointerEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            reset();
            stopAnimation();
            startTouch(motionEvent);
            moveTouch(motionEvent);
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves that isHorizontalSwipe rejects are consumed without updating touchPoint or
            // clearing autoFlip, so such a gesture is still handled as a tap on release.
            if (!touchLocked && isHorizontalSwipe(motionEvent)) {
                moveTouch(motionEvent);
                if (!canTurn) {
                    canTurn = listener.canStartTurn();
                }
                // autoFlip is cleared and onTurnStart fires only once the turn is allowed and
                // horizontal movement exists.
                if (canTurn && hasHorizontalMove()) {
                    autoFlip = false;
                    listener.onTurnStart();
                    moved = true;
                }
                return true;
            }
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (!touchLocked) {
                if (!canTurn && autoFlip) {
                    if (touchStart.x < viewWidth / 2) {
                        touchPoint.x = touchStart.x + 1;
                    } else
                        touchPoint.x = touchStart.x - 1;
                    canTurn = listener.canStartTurn();
                }
                if (canTurn) {
                    animateTurn(200);
                } else {
                    listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
                }
            }
            reset();
            return true;
        }
        // Events other than DOWN, MOVE and UP go to the base class.
        return super.handlePointerEvent(motionEvent);
    }

    // 1: 向右, 2: 向左
    @Override
    public int getDirection() {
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

        // The one-pixel gap is enough here, because shouldTurn accepts any non-zero displacement.
        setStartPoint(0.09f, viewHeight);
        setTouchPoint(1.09f, viewHeight);
        canTurn = listener.canStartTurn();
        if (canTurn) {
            animateTurn(200);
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
            animateTurn(200);
        } else {
            listener.onTurnEnd(getDirection(), TurnResult.TURNOVER);
        }
    }
}
