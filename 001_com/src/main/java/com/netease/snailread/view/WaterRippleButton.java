/*
 * Button that can paint a filled circle behind its text, clipped to a pill outline, with the
 * circle's radius animated by startRipple. The ObjectAnimator sets the radius through setMRadius,
 * which redraws; the circle is painted only while rippling is true.
 */
package com.netease.snailread.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.netease.snailread.R;

public class WaterRippleButton extends AppCompatButton {

    private Paint paint;

    boolean rippling = false;
    private int maxRadius;
    private int radius;
    private Path clipPath;

    public WaterRippleButton(Context context) {
        super(context);
        initPaint();
    }

    public WaterRippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WaterRippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.color_e2e2e2));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Half the larger measured side: a 300 by 100 button gives 150.
        maxRadius = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredWidth() / 2 : getMeasuredHeight() / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rippling) {
            // The pill outline is two end circles with a radius of half the height, plus the
            // rectangle between their centres; it is built once, on the first ripple draw, from
            // the size at that time.
            if (clipPath == null) {
                clipPath = new Path();
                int width = getWidth();
                int height = getHeight();
                int radius = height / 2;
                clipPath.addCircle(radius, radius, radius, Path.Direction.CCW);
                clipPath.addCircle(width - radius, radius, radius, Path.Direction.CCW);
                RectF rect = new RectF(radius, 0, width - radius, height);
                clipPath.addRect(rect, Path.Direction.CCW);
            }
            canvas.save();
            canvas.clipPath(clipPath);
            // Painted before super.onDraw so the button's text lands on top of the circle.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Keep
    public void setMRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void startRipple() {
        // The start radius is fixed at 100 whatever the button's size.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "mRadius", new int[]{100, maxRadius});
        animator.setDuration(300);
        animator.addListener(new LikeButtonAnimatorListener(this));
        animator.start();
    }
}
