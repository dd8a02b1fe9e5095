package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.snailread.R;

/**
 * A slider over rangeCount evenly spaced slots (font sizes in the reading menu). The thumb is
 * dragged or a slot is tapped; on release the thumb snaps to the nearest slot, and a change of
 * slot reports the selected range, from the first slot to the thumb's slot.
 */
public class RangeSliderView extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(int start, int end);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int rangeCount;
    private int filledColor;
    private int emptyColor;
    private int currentIndex;
    /** Thumb centre while dragging, in px; NaN when at currentIndex. */
    private float dragX = Float.NaN;
    private OnRangeChangeListener listener;

    public RangeSliderView(Context context) {
        this(context, null);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSliderView);
        rangeCount = Math.max(2, a.getInt(R.styleable.RangeSliderView_rsv_rangeCount, 5));
        filledColor = a.getColor(R.styleable.RangeSliderView_rsv_filledColor, 0xFF00897B);
        emptyColor = a.getColor(R.styleable.RangeSliderView_rsv_emptyColor, 0xFFD6D6D6);
        a.recycle();
    }

    public void setOnSlideListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    public int getRangeCount() {
        return rangeCount;
    }

    public void setRangeCount(int rangeCount) {
        this.rangeCount = Math.max(2, rangeCount);
        currentIndex = Math.min(currentIndex, this.rangeCount - 1);
        invalidate();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Puts the thumb on the slot without telling the listener; an index out of range is clamped. */
    public void setInitialIndex(int index) {
        currentIndex = Math.max(0, Math.min(rangeCount - 1, index));
        dragX = Float.NaN;
        invalidate();
    }

    private float radius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float startX() {
        return getPaddingLeft() + radius();
    }

    private float endX() {
        return getWidth() - getPaddingRight() - radius();
    }

    /** Centre of a slot in px. */
    float slotX(int index) {
        return startX() + (endX() - startX()) * index / (rangeCount - 1);
    }

    /** The slot nearest to x. */
    int nearestIndex(float x) {
        float span = endX() - startX();
        if (span <= 0) {
            return 0;
        }
        int index = Math.round((x - startX()) / span * (rangeCount - 1));
        return Math.max(0, Math.min(rangeCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (240 * density), widthMeasureSpec);
        int height = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                dragX = Math.max(startX(), Math.min(endX(), event.getX()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                int index = nearestIndex(event.getX());
                dragX = Float.NaN;
                if (index != currentIndex) {
                    currentIndex = index;
                    if (listener != null) {
                        listener.onRangeChanged(0, index);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragX = Float.NaN;
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float cy = getPaddingTop() + r;
        float thumbX = Float.isNaN(dragX) ? slotX(currentIndex) : dragX;
        paint.setStrokeWidth(2 * density);
        paint.setColor(emptyColor);
        canvas.drawLine(startX(), cy, endX(), cy, paint);
        paint.setColor(filledColor);
        canvas.drawLine(startX(), cy, thumbX, cy, paint);
        for (int i = 0; i < rangeCount; i++) {
            float x = slotX(i);
            paint.setColor(x <= thumbX ? filledColor : emptyColor);
            canvas.drawCircle(x, cy, r / 4, paint);
        }
        paint.setColor(filledColor);
        canvas.drawCircle(thumbX, cy, r * 0.8f, paint);
    }
}
