package com.netease.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb. A tap toggles it; a drag moves the thumb
 * and the release sets the state by the half the thumb ends in. The thumb slides to its place.
 */
public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON_COLOR = 0xFF00897B;
    private static final int TRACK_OFF_COLOR = 0xFFD6D6D6;
    private static final int ANIMATION_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int touchSlop;
    private final float density;
    /** Thumb place from 0 (off) to 1 (on). */
    private float thumbPosition;
    private float downX;
    private float downPosition;
    private boolean dragging;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        setFocusable(true);
        thumbPosition = isChecked() ? 1f : 0f;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state with the thumb at its place at once and without telling the listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        cancelAnimation();
        thumbPosition = checked ? 1f : 0f;
        invalidate();
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            animateThumbTo(checked ? 1f : 0f);
        }
    }

    public float getThumbPosition() {
        return thumbPosition;
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateThumbTo(float target) {
        cancelAnimation();
        if (!isAttachedToWindow()) {
            thumbPosition = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (51 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (31 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float thumbTravel() {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getWidth() - getPaddingLeft() - getPaddingRight() - h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = thumbPosition;
                dragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    cancelAnimation();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float travel = thumbTravel();
                    thumbPosition = travel <= 0 ? downPosition : Math.max(0f, Math.min(1f, downPosition + dx / travel));
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (dragging) {
                    dragging = false;
                    boolean on = thumbPosition > 0.5f;
                    if (on != isChecked()) {
                        setChecked(on);
                    } else {
                        animateThumbTo(on ? 1f : 0f);
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (dragging) {
                    dragging = false;
                    animateThumbTo(isChecked() ? 1f : 0f);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        track.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(TRACK_OFF_COLOR, TRACK_ON_COLOR, thumbPosition));
        if (!isEnabled()) {
            paint.setAlpha(110);
        }
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        float inset = 2 * density;
        float cx = left + h / 2 + thumbPosition * (right - left - h);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + h / 2, h / 2 - inset, paint);
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }
}
