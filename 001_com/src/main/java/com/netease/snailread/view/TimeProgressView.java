/*
 * Filled pie wedge that animates to a size derived from a time within one hour. Styled attributes
 * give the colour, starting time and animation length; setTime replaces the time, and startDelayed
 * posts startAnimation after a delay unless an animation is running. startAnimation turns the time
 * into a target angle and runs the animator, whose update listener sets sweepAngle and rotation
 * and redraws; onDraw fills a wedge of rotation degrees measured from the top.
 */
package com.netease.snailread.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.view.interpolator.BezierInterpolator;

public class TimeProgressView extends View {

    @IntRange(from = 0, to = 60)
    private int minutes;

    @IntRange(from = 0, to = 60)
    private int seconds;

    @IntRange
    private int duration;

    /**
     * Half the smaller content side, set on layout; -1 until then.
     */
    private int radius = -1;
    private int sweepAngle = 0;
    int rotation = 0;
    boolean animating = false;
    private RectF arcRect = new RectF();
    private ValueAnimator animator = null;

    private Paint paint;
    private int color;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int contentWidth = getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int contentHeight = getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        // For a 200 by 120 content area the radius is 60, and arcRect is the 120 px square at the
        // view's origin.
        radius = contentWidth < contentHeight ? contentWidth / 2 : contentHeight / 2;
        arcRect.left = 0;
        arcRect.top = 0;
        arcRect.right = radius * 2;
        arcRect.bottom = radius * 2;
    }

    public TimeProgressView(Context context) {
        this(context, null);
    }

    public TimeProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TimeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeProgressView);
        // The colour defaults to the value the skin returns for new_emphasis_color, keeping its
        // red, green and blue at alpha 77 of 255.
        int defaultColor = SkinManager.getSkinResources().getSkinFilePath("new_emphasis_color");


        color = ta.getColor(0, Color.argb(77, Color.red(defaultColor), Color.green(defaultColor), Color.blue(defaultColor)));
        seconds = ta.getInteger(1, 0);
        // Without attributes the time is 60 minutes and 0 seconds and the animation lasts 1200 ms.
        minutes = ta.getInteger(2, 60);
        duration = ta.getInteger(3, 1200);
        ta.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        // The animator is built once and reused; startAnimation replaces its target value before
        // each start.
        animator = ValueAnimator.ofFloat(0, sweepAngle);
        animator.setInterpolator(BezierInterpolator.create(0.33f, 0, 0.25f, 1));
        animator.setDuration(duration);
        animator.addUpdateListener(new ProgressUpdateListener(this));
        animator.addListener(new ProgressAnimatorListener(this));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas, 0, -rotation);
    }

    private static class ProgressAnimatorListener implements Animator.AnimatorListener {
        private final TimeProgressView owner;

        private ProgressAnimatorListener(TimeProgressView owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            owner.animating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            owner.animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    private static class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private final TimeProgressView owner;

        private ProgressUpdateListener(TimeProgressView owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float percent = (float) animation.getAnimatedValue();
            if (owner.sweepAngle != percent) {
                // The animated float is cut to whole degrees. rotation is half of what the target
                // leaves out, and onDraw draws that: a 90 degree target ends as a wedge of (360 -
                // 90) / 2 = 135 degrees.
                owner.sweepAngle = (int) percent;
                owner.rotation = (int) ((360 - owner.sweepAngle) / 2f);
                owner.invalidate();
            }
        }
    }

    private static class ProgressRunnable implements Runnable {

        private final TimeProgressView owner;

        ProgressRunnable(TimeProgressView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.startAnimation();
        }
    }

    final void startAnimation() {
        // The time is taken as a fraction of an hour: 15 minutes 0 seconds gives 900 / 3600 =
        // 0.25, so 90 degrees.
        sweepAngle = (int) (360 * ((minutes * 60 + seconds) / 3600f));
        // Given one value, the animator treats it as the end value.
        animator.setFloatValues(sweepAngle);
        if (animator != null)
            animator.start();
    }

    private void drawArc(Canvas canvas, int startAngle, int mRotation) {
        canvas.save();
        // Rotating by -90 around the wedge's centre makes angle 0 point up, and the negative sweep
        // then fills counterclockwise from there.
        canvas.rotate(-90, radius, radius);
        canvas.drawArc(arcRect, startAngle, mRotation, true, paint);
        canvas.restore();
    }

    /**
     * Only stores the time; it takes effect at the next startAnimation, and returns this so calls
     * can be chained.
     */
    public TimeProgressView setTime(int minutes, int seconds) {
        this.minutes = minutes;
        this.seconds = seconds;
        return this;
    }

    public boolean startDelayed(int millis) {
        // Returns false without posting while an animation runs; animating is set by the animator
        // listener at start and cleared at end.
        if (animating)
            return false;

        postDelayed(new ProgressRunnable(this), millis);
        return true;
    }
}
