/*
 * Draws a single arc whose length in degrees is set by setSweepAngle, rotated around its center by
 * a quarter of that angle. The constructor reads the color and diameter and derives a stroke one
 * third as wide. onMeasure fixes the view to a diameter-sized square and insets the arc bounds so
 * the stroke fits, and onDraw uses those bounds.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.netease.snailread.R;

public class DegreeCircularProgressView extends View {
	
	private RectF arcBounds;
	private Paint arcPaint;
	private int sweepAngle;
	private int fixedHeight;
	private int diameter;
	private int strokeWidth;
	
	public DegreeCircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Drawing is enabled explicitly, so onDraw is called.
		setWillNotDraw(false);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DegreeCircularProgress, 0, 0);
		int circleColor = array.getColor(R.styleable.DegreeCircularProgress_dcp_circleColor, Color.WHITE);
		diameter = array.getDimensionPixelSize(R.styleable.DegreeCircularProgress_dcp_diameter, 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics()));
		array.recycle();
		// Width and height both come from the diameter, so the view is always square.
		fixedHeight = diameter;
		
		arcBounds = new RectF();
		arcPaint = new Paint();
		arcPaint.setColor(circleColor);
		arcPaint.setAntiAlias(true);
		// Integer division, so a 48 px diameter gives a 16 px stroke.
		strokeWidth = diameter / 3;
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.BUTT);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored; the size is always diameter by diameter.
		setMeasuredDimension(diameter, fixedHeight);
		// Bounds are inset by half the stroke plus half a pixel. With stroke 16 and diameter 48
		// they run from 8.5 to 39.5, so the stroke stays inside the view.
		float right = getMeasuredWidth() - (strokeWidth + 1) / 2f;
		float bottom = getMeasuredHeight() - (strokeWidth + 1) / 2f;
		arcBounds.set((strokeWidth + 1) / 2f, (strokeWidth + 1) / 2f, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division: a sweep of 120 rotates by 30, so the arc covers 30 to 150 degrees
		// clockwise from the 3 o'clock position. A sweep of 90 rotates by 22.
		canvas.rotate(sweepAngle / 4, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
		canvas.drawArc(arcBounds, 0, sweepAngle, false, arcPaint);
	}
	
	/**
	 * Any int is accepted; invalidate schedules the redraw.
	 */
	public void setSweepAngle(int sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidate();
	}
	
}
