package com.netease.nim.uikit.view.progressbars;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;

/**
 * Indeterminate spinner: an arc that turns at rotationSpeed while its sweep grows from
 * minSweepAngle to maxSweepAngle and shrinks back at sweepSpeed, switching colour each cycle.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    /** Degrees per second at speed 1. */
    private static final float ROTATION_DEGREES_PER_SECOND = 360f;
    private static final float SWEEP_DEGREES_PER_SECOND = 300f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int[] colors;
    private final float sweepSpeed;
    private final float rotationSpeed;
    private final int minSweepAngle;
    private final int maxSweepAngle;
    private final float strokeWidthRatio;
    private final float strokeWidth;
    private boolean running;
    private long startTime;

    CircularProgressDrawable(int[] colors, float strokeWidth, float strokeWidthRatio, float sweepSpeed, float rotationSpeed,
                             int minSweepAngle, int maxSweepAngle) {
        this.colors = colors;
        this.strokeWidth = strokeWidth;
        this.strokeWidthRatio = strokeWidthRatio;
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweepAngle = minSweepAngle;
        this.maxSweepAngle = Math.max(minSweepAngle, maxSweepAngle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colors[0]);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float width = strokeWidthRatio > 0 ? Math.min(bounds.width(), bounds.height()) * strokeWidthRatio : strokeWidth;
        paint.setStrokeWidth(width);
        arcBounds.set(bounds.left + width / 2f + .5f, bounds.top + width / 2f + .5f,
                bounds.right - width / 2f - .5f, bounds.bottom - width / 2f - .5f);
    }

    /** Rotation and sweep of the arc at the given time since start, in degrees. */
    float[] arcAt(long elapsedMillis) {
        float seconds = elapsedMillis / 1000f;
        float rotation = (seconds * ROTATION_DEGREES_PER_SECOND * rotationSpeed) % 360f;
        float range = maxSweepAngle - minSweepAngle;
        float sweep = minSweepAngle;
        if (range > 0) {
            float travelled = seconds * SWEEP_DEGREES_PER_SECOND * sweepSpeed % (2 * range);
            sweep = minSweepAngle + (travelled <= range ? travelled : 2 * range - travelled);
        }
        return new float[]{rotation, sweep};
    }

    @Override
    public void draw(Canvas canvas) {
        long elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        float[] arc = arcAt(elapsed);
        float range = maxSweepAngle - minSweepAngle;
        if (colors.length > 1 && range > 0) {
            int cycle = (int) (elapsed / 1000f * SWEEP_DEGREES_PER_SECOND * sweepSpeed / (2 * range));
            paint.setColor(colors[cycle % colors.length]);
        }
        canvas.drawArc(arcBounds, arc[0], arc[1], false, paint);
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int[] colors;
        private float sweepSpeed = 1f;
        private float rotationSpeed = 1f;
        private float strokeWidth;
        private float strokeWidthRatio;
        private int minSweepAngle = 20;
        private int maxSweepAngle = 300;

        public Builder(Context context) {
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            colors = new int[]{0xff33b5e5};
        }

        public Builder color(int color) {
            colors = new int[]{color};
            return this;
        }

        public Builder colors(int[] colors) {
            if (colors == null || colors.length == 0) {
                throw new IllegalArgumentException("You must provide at least 1 color");
            }
            this.colors = colors;
            return this;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder rotationSpeed(float rotationSpeed) {
            this.rotationSpeed = rotationSpeed;
            return this;
        }

        public Builder minSweepAngle(int minSweepAngle) {
            this.minSweepAngle = minSweepAngle;
            return this;
        }

        public Builder maxSweepAngle(int maxSweepAngle) {
            this.maxSweepAngle = maxSweepAngle;
            return this;
        }

        public Builder strokeWidthRatio(float strokeWidthRatio) {
            this.strokeWidthRatio = strokeWidthRatio;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(colors, strokeWidth, strokeWidthRatio, sweepSpeed, rotationSpeed, minSweepAngle, maxSweepAngle);
        }
    }
}
