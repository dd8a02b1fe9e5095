package com.netease.snailread.view.book.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.netease.commonreader.view.curl.CurlAnimationBase;

/**
 * Page-turn effect of {@link com.netease.snailread.view.book.BookPageView}. The turning itself is
 * the reader engine's ({@link CurlAnimationBase} and its kinds); this class speaks the page view's
 * protocol to it: the page view prepares the pages when a turn may start
 * ({@link PageAnimationListener#prepareFrame()}), draws each frame on its surface
 * ({@link PageAnimationListener#drawTurnFrame()}) and hears the result
 * ({@link PageAnimationListener#onTurnResult(int, TurnResult)}).
 * <p>
 * Direction and action 1 turn back to the previous page, 2 forward to the next page.
 */
public abstract class PageAnimation implements CurlAnimationBase.TurnListener {

    public enum TurnResult {
        TURNSUCCESS,
        TURNFAIL,
        TURNOVER
    }

    public interface PageAnimationListener {
        /** Draws the pages a turn needs; false when there is no page to turn to. */
        boolean prepareFrame();

        /** Draws the present frame of the turn. */
        void drawTurnFrame();

        void onTurnResult(int action, TurnResult result);
    }

    protected final CurlAnimationBase turn;
    protected PageAnimationListener listener;

    protected PageAnimation(CurlAnimationBase turn) {
        this.turn = turn;
        turn.setListener(this);
    }

    protected PageAnimation(Context context, CurlAnimationBase turn) {
        this(turn);
    }

    public void setListener(PageAnimationListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        turn.setSize(width, height);
    }

    public void setThemeColor(int color) {
        turn.setBgColor(color);
    }

    public void setThemeDrawable(Drawable drawable) {
        turn.setBackground(drawable);
    }

    /** The previous, the shown and the next page; the side not turned to may be null. */
    public void setPageBitmaps(Bitmap prev, Bitmap current, Bitmap next) {
        // The engine names the pages by its own turn: the page coming in on a turn back, the page
        // on screen, the page coming in on a turn forward.
        turn.setPages(prev, current, next);
    }

    public int getDirection() {
        return turn.getDirection();
    }

    public boolean handleTouch(MotionEvent event) {
        return turn.handlePointerEvent(event);
    }

    public void drawFrame(Canvas canvas) {
        turn.draw(canvas);
    }

    /** Ends a running turn at once; its result is still reported. */
    public void abortAnimation() {
        turn.stopAnimation();
    }

    public void turnToPrev() {
        // The engine's forward start is a move to the right, which is direction 1.
        turn.startTurnForward();
    }

    public void turnToNext() {
        turn.startTurnBackward();
    }

    @Override
    public boolean canStartTurn() {
        return listener != null && listener.prepareFrame();
    }

    @Override
    public void onTurnStart() {
        if (listener != null) {
            listener.drawTurnFrame();
        }
    }

    @Override
    public void onTurnEnd(int direction, CurlAnimationBase.TurnResult turnResult) {
        if (listener != null) {
            listener.onTurnResult(direction, TurnResult.valueOf(turnResult.name()));
        }
    }
}
