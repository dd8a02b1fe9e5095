package com.netease.snailread.view.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Two-position switch of the catalog (state 0: catalog, state 1: bookmarks). A tap moves the thumb
 * to the other side; a drag moves it along and, when let go, it settles on the nearer side. The
 * thumb travels through {@link SlideSwitchHandler}: message 1 slides it on, message 2 off, message
 * 3 lets it spring back to its present side. Each step reads the scroller's x from 0 to 100.
 */
public class SlideSwitch extends View {

    public interface SlideSwitchListener {
        void onSwitchChanged(SlideSwitch ss, int state);
    }

    private static final int ANIM_DURATION = 200;

    final Scroller scroller;
    final SlideSwitchHandler handler;
    /** left edge of the thumb, in px from the track's left */
    float offset = 4.0F;
    float trackLength;
    float thumbSize;
    /** how far the thumb has been dragged away from its side when the finger lifts */
    float minOffset;
    int state = 0;

    private SlideSwitchListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String[] labels = new String[]{"目录", "书签"};
    private float downX;
    private float downOffset;
    private boolean dragged;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        handler = new SlideSwitchHandler(this);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(13 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSwitchChangedListener(SlideSwitchListener listener) {
        this.listener = listener;
    }

    public void setLabels(String left, String right) {
        labels = new String[]{left, right};
        invalidate();
    }

    public int getState() {
        return state;
    }

    /** Sets the side without telling the listener. */
    public void setState(int state) {
        this.state = state == 0 ? 0 : 1;
        offset = this.state == 0 ? 4.0F : trackLength - thumbSize - 4.0F;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackLength = w;
        thumbSize = w / 2f;
        offset = state == 0 ? 4.0F : trackLength - thumbSize - 4.0F;
    }

    float clampOffset(float value) {
        float max = trackLength - thumbSize - 4.0F;
        if (value < 4.0F) {
            return 4.0F;
        }
        return value > max ? max : value;
    }

    /** Called when the thumb has arrived: a change of side goes to the listener. */
    void setStatus(boolean on) {
        int newState = on ? 1 : 0;
        if (newState != state) {
            state = newState;
            if (listener != null) {
                listener.onSwitchChanged(this, state);
            }
        }
    }

    private void slide(int what) {
        handler.removeCallbacksAndMessages(null);
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 100, 0, ANIM_DURATION);
        handler.obtainMessage(what).sendToTarget();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = offset;
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > 4) {
                    dragged = true;
                }
                offset = clampOffset(downOffset + dx);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float center = offset + thumbSize / 2f;
                boolean toOn = dragged ? center > trackLength / 2f : state == 0;
                if (!dragged && event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                if (toOn == (state == 1)) {
                    minOffset = state == 0 ? offset : offset - (trackLength - thumbSize);
                    slide(3);
                } else {
                    minOffset = toOn ? offset : offset - (trackLength - thumbSize);
                    if (toOn) {
                        slide(1);
                    } else {
                        slide(2);
                    }
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, trackLength, h);
        paint.setColor(Color.parseColor("#FFE0DCD2"));
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        rect.set(offset, 4, offset + thumbSize, h - 4);
        paint.setColor(Color.parseColor("#FF4A90E2"));
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        float baseline = h / 2f - (paint.descent() + paint.ascent()) / 2f;
        paint.setColor(state == 0 ? Color.WHITE : Color.DKGRAY);
        canvas.drawText(labels[0], thumbSize / 2f, baseline, paint);
        paint.setColor(state == 1 ? Color.WHITE : Color.DKGRAY);
        canvas.drawText(labels[1], trackLength - thumbSize / 2f, baseline, paint);
    }
}
