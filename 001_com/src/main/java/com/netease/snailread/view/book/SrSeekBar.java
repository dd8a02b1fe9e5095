/*
 * Custom horizontal seek bar that draws a track, a progress fill, a movable thumb and an optional
 * second marker called the seek point. It reports changes through OnSeekBarChangedListener.
 * Touches flow from onTouchEvent through startDrag, updateProgressFromTouch and stopDrag, which
 * turn the touch x into progress via setProgress. onDraw then paints the bar, the seek point and
 * the thumb in that order. Paddings are cached in onLayout and the drawable bounds are set while
 * drawing, so touch mapping and seek-point hit tests use values from the last layout and draw.
 * Thumb and seek point are LabelDrawables sized from their background image or an explicit size.
 */
package com.netease.snailread.view.book;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.netease.snailread.R;
import com.netease.snailread.util.JsonUtils;

public class SrSeekBar extends View {
	private static final int DEFAULT_BAR_FOREGROUND_COLOR = Color.parseColor("#ff3a7bd5");
	private static final int DEFAULT_BAR_BACKGROUND_COLOR = Color.parseColor("#ffd0d0d0");

	private int barForegroundColor = DEFAULT_BAR_FOREGROUND_COLOR;
	private int barBackgroundColor = DEFAULT_BAR_BACKGROUND_COLOR;
	/**
	 * No setter here clamps progress or seekPointProgress against max. Drawing and the thumb label
	 * both scale values by progress / max.
	 */
	private int max = 100;
	private int progress;
	private int seekPointProgress;
	private boolean seekPointVisible = false;
	private boolean seekPointPressed = false;
	private int touchSlop;
	protected Paint paint;
	private LabelDrawable thumbDrawable;
	private boolean textEnabled;

	private OnSeekBarChangedListener seekBarListener;
	/**
	 * Extra horizontal room reserved on each side of the thumb and seek point when they are
	 * placed. It widens their slot without changing their drawn size.
	 */
	private int thumbOffset;
	private boolean dragging;
	private int touchStartX;
	private int touchStartY;
	private float downX;

	/**
	 * Copied in onLayout and zero until the first layout pass.
	 */
	private int paddingLeft;
	private int paddingRight;

	/**
	 * Raw layout_height attribute: WRAP_CONTENT, MATCH_PARENT or a pixel size. measureHeight uses
	 * it when the parent does not fix the height.
	 */
	private int layoutHeight;
	private int barHeight;
	private Drawable thumbImage;
	private Drawable seekPointImage;
	private LabelDrawable seekPointDrawable;

	public SrSeekBar(Context context) {
		super(context);
		init(context);
	}

	public SrSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SrSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SrSeekBar);
			// layout_height is not part of this view's styleable, so it is read through a separate
			// one-entry array, at index 0.
			TypedArray ta = context.obtainStyledAttributes(attrs,
					new int[] { android.R.attr.layout_height });
			try {
				layoutHeight = ta.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Falls back to a 6 px bar when the attribute is missing.
				barHeight = a.getDimensionPixelSize(R.styleable.SrSeekBar_ssb_barHeight, 6);
				barForegroundColor = a.getColor(R.styleable.SrSeekBar_ssb_barForegroundColor, DEFAULT_BAR_FOREGROUND_COLOR);
				barBackgroundColor = a.getColor(R.styleable.SrSeekBar_ssb_barBackgroundColor, DEFAULT_BAR_BACKGROUND_COLOR);
				thumbImage = a.getDrawable(R.styleable.SrSeekBar_ssb_thumbImage);
				seekPointImage = a.getDrawable(R.styleable.SrSeekBar_ssb_seekPointImage);
				textEnabled = a.getBoolean(R.styleable.SrSeekBar_ssb_textEnabled, false);
			} finally {
				a.recycle();
				ta.recycle();
			}
		}
		// init runs after the attributes are read because initThumb needs thumbImage,
		// seekPointImage and textEnabled. The one-argument constructor skips attributes, so its
		// thumb starts with no image.
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();

		initThumb();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1.0F);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	private void initThumb() {
		// Without thumbImage the thumb has no background and a 0 by 0 size, so it draws nothing
		// until setThumbDrawable gives it one.
		thumbDrawable = new LabelDrawable(textEnabled);
		updateThumbText();

		if (thumbImage != null) {
			thumbDrawable.setBackground(thumbImage);
		}

		// The seek point exists only if an image was set here or setSeekPointDrawable is called
		// later. setSeekPointSize depends on one of these having happened.
		if (seekPointImage != null) {
			seekPointDrawable = new LabelDrawable(textEnabled);
			seekPointDrawable.setBackground(seekPointImage);
		}
	}

	private void updateThumbText() {
		if (thumbDrawable == null) {
			initThumb();
		} else {
			// The label value is a whole percentage from integer division. For example, progress
			// 37 with max 200 gives 3700 / 200 = 18.
			String text = String.format("", getProgress() * 100 / getMax());
			thumbDrawable.setText(text);
		}
	}

	public void setBarForegroundColor(int barForegroundColor) {
		this.barForegroundColor = barForegroundColor;
		invalidate();
	}

	public void setBarBackgroundColor(int barBackgroundColor) {
		this.barBackgroundColor = barBackgroundColor;
		invalidate();
	}

	/**
	 * Unlike the color setters, this setter and the size and text setters below do not invalidate,
	 * so the change appears on the next redraw.
	 */
	public void setTextSize(int textSize) {
		thumbDrawable.setTextSize(textSize);
	}

	public void setTextColor(int textColor) {
		thumbDrawable.setTextColor(textColor);
	}

	public void setThumbSize(int size) {
		thumbDrawable.setSize(size);
	}

	public void setSeekPointSize(int size) {
		seekPointDrawable.setSize(size);
	}

	public void setThumbDrawable(Drawable thumb) {
		thumbDrawable.setBackground(thumb);
		invalidate();
	}

	public void setSeekPointDrawable(Drawable drawable) {
		if (seekPointDrawable == null) {
			seekPointDrawable = new LabelDrawable(textEnabled);
		}
		seekPointDrawable.setBackground(drawable);
		invalidate();
	}

	/**
	 * Notifies the listener on every call, including each move during a drag.
	 * setProgressWithoutEvent below is the silent variant for updates made from code.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		updateThumbText();
		invalidate();
		
		if (seekBarListener != null) {
			seekBarListener.onProgressChanged(this, progress);
		}
	}

	public void setProgressWithoutEvent(int progress) {
		this.progress = progress;
		updateThumbText();
		invalidate();
	}
	
	public int getProgress() {
		return progress;
	}

	public void setSeekPointProgress(int progress) {
		this.seekPointProgress = progress;
		invalidate();
	}

	public int getSeekPointProgress() {
		return seekPointProgress;
	}

	public void setSeekPointVisible(boolean visible) {
		this.seekPointVisible = visible;
		invalidate();
	}

	/**
	 * Changing max does not refresh the thumb label; the label updates on the next progress
	 * change.
	 */
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setThumbOffset(int offset) {
		thumbOffset = offset;
	}

	public void setOnSeekBarChangedListener(OnSeekBarChangedListener listener) {
		this.seekBarListener = listener;
	}

	/**
	 * handled is always true, so an enabled bar consumes the whole gesture. A disabled bar returns
	 * false and lets events reach the parent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		boolean handled = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = (int) event.getX();
			touchStartY = (int) event.getY();
			// A touch that lands on the seek point skips dragging for the whole gesture, and only
			// its release is reported.
			seekPointPressed = isSeekPointTouched(touchStartX, touchStartY);
			downX = touchStartX;
			
			if (seekPointPressed == false) {
				// Any other touch starts dragging at once and moves progress to the finger, so
				// pressing anywhere moves the thumb there.
				startDrag();
				updateProgressFromTouch(event);
			}
			// Asking the parent not to intercept stops a scrolling container from taking over a
			// gesture that began on the bar.
			disallowParentIntercept();
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel ends a running drag and clears the pressed state without another progress
			// update.
			if (dragging) {
				stopDrag();
				setPressed(false);
			}
			seekPointPressed = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!seekPointPressed) {
				if (dragging) {
					updateProgressFromTouch(event);
				} else if (Math.abs(event.getX() - downX) > touchSlop) {
					setPressed(true);
					startDrag();
					disallowParentIntercept();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!seekPointPressed) {
				if (dragging) {
					// The last update uses the lift position, so progress ends where the finger
					// left, before onStopTrackingTouch fires.
					updateProgressFromTouch(event);
					stopDrag();
					setPressed(false);
				} else {
					// Be click, not drag.
					startDrag();
					updateProgressFromTouch(event);
					stopDrag();
				}
			} else {
				// A seek-point gesture ends here: the touch state is reset and the listener gets
				// onSeekPointReleased. Progress is not changed.
				seekPointPressed = false;
				dragging = false;
				touchStartX = 0;
				touchStartY = 0;
				if (seekBarListener != null) {
					seekBarListener.onSeekPointReleased(this);
				}
			}

			invalidate();
		default:
			break;
		}
		return handled;
	}
	
	private void startDrag() {
		dragging = true;

		if (seekBarListener != null) {
			seekBarListener.onStartTrackingTouch(this);
		}
	}

	private void stopDrag() {
		dragging = false;
		
		if (seekBarListener != null) {
			seekBarListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * True only when the seek point is visible and the touch is inside its bounds but outside the
	 * thumb's, so the thumb wins where they overlap. Both bounds come from the last draw.
	 */
	private boolean isSeekPointTouched(int x, int y) {
		boolean ret = false;
		
		if (seekPointDrawable != null && seekPointVisible) {
			Rect rect = thumbDrawable.getBounds();
			Rect seekPointRect = seekPointDrawable.getBounds();
			if (!rect.contains(x, y) && seekPointRect.contains(x, y)) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Maps x to a fraction of the padded width, clamped to 0 left of the padding and to 1 right of
	 * it. For example, width 300 with paddings of 10 gives available 280, and x 150 gives 140 /
	 * 280 = 0.5, which is 50 with max 100. The cast to int truncates the result.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		float scale;
		float progress = 0;
		final int width = getWidth();
		final int available = width - paddingLeft - paddingRight;
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (seekPointPressed) {
			int distance = (touchStartX - x) * (touchStartX - x) + (touchStartY - y) * (touchStartY - y);
			if (distance > 10) {
				seekPointPressed = false;
			}
		}
				
		if (x < paddingLeft) {
			scale = 0.0f;
		} else if (x > width - paddingRight) {
			scale = 1.0f;
		} else {
			scale = (float) (x - paddingLeft) / (float) available;
		}

		final int max = getMax();

		// Snap to max when within 4px of the right end
		if (x - paddingLeft >= available - 4) {
			progress += max;
		} else {
			progress += scale * max;
		}
		setProgress((int) progress);
	}

	private void disallowParentIntercept() {
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * The thumb's slot is w, its width plus thumbOffset on both sides. left runs from 0 at
	 * progress 0 to padded width minus w at max. For example, padded width 280, thumb width 30,
	 * thumbOffset 5 and progress 50 of 100 give left 120 and thumb bounds from 125 to 155,
	 * centered vertically.
	 */
	private void drawThumb(Canvas canvas) {
		int w = thumbDrawable.getIntrinsicWidth()
				+ thumbOffset * 2;
		int h = thumbDrawable.getIntrinsicHeight();
		int top = (getHeight() - h) / 2;
		int left = (getWidthWithPadding() - w) * getProgress() / getMax();

		thumbDrawable.setBounds(left + thumbOffset, top, left + thumbOffset
				+ thumbDrawable.getIntrinsicWidth(), top
				+ thumbDrawable.getIntrinsicHeight());
		thumbDrawable.draw(canvas);
	}

	/**
	 * The track spans the padded width and is centered vertically. The fill drawn over it has
	 * length progress * padded width / max, so 50 of 100 on 280 px gives 140 px.
	 */
	private void drawBar(Canvas canvas) {
		paint.setColor(barBackgroundColor);
		int top = (getHeight() - barHeight) / 2;
		canvas.drawRect(paddingLeft, top, getWidth() - getPaddingRight(), top
				+ barHeight, paint);
		paint.setColor(barForegroundColor);
		int progress = getProgress() * getWidthWithPadding() / getMax();
		canvas.drawRect(paddingLeft, top, paddingLeft + progress, top
				+ barHeight, paint);
	}

	/**
	 * Placed like the thumb but from seekPointProgress. Skipped when there is no seek point or it
	 * is hidden.
	 */
	private void drawSeekPoint(Canvas canvas) {
		if (seekPointDrawable == null || !seekPointVisible) {
			return;
		}

		int w = seekPointDrawable.getIntrinsicWidth()
				+ thumbOffset * 2;
		int h = seekPointDrawable.getIntrinsicHeight();
		int top = (getHeight() - h) / 2;
		int left = (getWidthWithPadding() - w) * getSeekPointProgress() / getMax();

		seekPointDrawable.setBounds(left + thumbOffset, top, left + thumbOffset
				+ seekPointDrawable.getIntrinsicWidth(), top
				+ seekPointDrawable.getIntrinsicHeight());
		seekPointDrawable.draw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached here for the touch mapping in updateProgressFromTouch.
		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Later draws cover earlier ones, so the thumb is painted over the seek point and both
		// over the bar.
		drawBar(canvas);
		drawSeekPoint(canvas);
		drawThumb(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int dw = measureWidth(widthMeasureSpec);
		int dh = measureHeight(heightMeasureSpec);
		setMeasuredDimension(dw, dh);
	}

	/**
	 * An exact spec is used as given. Otherwise layout_height decides: 50 dp for wrap_content, the
	 * current measured height for match_parent, or the given pixel size. Vertical padding is then
	 * added, and the result is capped at the spec size under AT_MOST.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? JsonUtils
					.dpToPx(getContext(), 50.0F)
					: layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT ? getMeasuredHeight()
							: layoutHeight;
			result = result + getPaddingTop() + getPaddingBottom();
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	/**
	 * Width has no content size of its own. Under AT_MOST the result equals the spec size; only an
	 * unspecified spec gets the horizontal padding added to the spec size.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = size + getPaddingLeft() + getPaddingRight();
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		}
		return result;
	}

	private int getHeightWithPadding() {
		return getHeight() - getPaddingBottom() - getPaddingTop();
	}

	private int getWidthWithPadding() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * A touch-driven change calls onStartTrackingTouch at finger down, then onProgressChanged for
	 * the down position and each later update, then onStopTrackingTouch at lift or cancel.
	 * onSeekPointReleased comes only when a gesture that began on the seek point ends with a lift.
	 */
	public interface OnSeekBarChangedListener {
		void onProgressChanged(SrSeekBar seekBar, int progress);
		void onStartTrackingTouch(SrSeekBar seekBar);
		void onStopTrackingTouch(SrSeekBar seekBar);
		void onSeekPointReleased(SrSeekBar seekBar);
	}

	/**
	 * Draws a background drawable stretched to its bounds, with optional bold centered text on
	 * top. Without a background nothing is drawn, not even the text. Its intrinsic size comes from
	 * whichever of setSize and setBackground was called last.
	 */
	private static class LabelDrawable extends Drawable {
		private String text;
		private Drawable background;
		private Paint textPaint;
		private int width;
		private int height;
		private int textSize;
		private int textColor;
		private boolean showText;

		public LabelDrawable(boolean showText) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTypeface(Typeface.DEFAULT);
			this.showText = showText;
		}

		@Override
		public void draw(Canvas canvas) {
			if (background != null) {
				Rect bounds = getBounds();
				float cx = bounds.centerX();
				float cy = bounds.centerY();

				background.setBounds(bounds);
				background.draw(canvas);

				if (showText && !TextUtils.isEmpty(text)) {
					textPaint.setColor(textColor);
					textPaint.setTextSize(textSize);
					textPaint.setTextAlign(Paint.Align.CENTER);
					Paint.FontMetrics fm = textPaint.getFontMetrics();
					// Moving the baseline by half of ascent plus descent centers the glyphs
					// vertically. For example, ascent -20 and descent 5 put the baseline 7.5 px
					// below the center.
					float y = cy - (fm.ascent + fm.descent) / 2;

					textPaint.setFakeBoldText(true);
					canvas.drawText(text, cx, y, textPaint);
				}
			}
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setSize(int size) {
			this.width = size;
			this.height = size;
		}

		/**
		 * Takes the drawable's intrinsic size at once, so a later setSize overrides it and the
		 * reverse. The drawable must not be null, since its size is read here.
		 */
		public void setBackground(Drawable thumb) {
			this.background = thumb;
			this.width = background.getIntrinsicWidth();
			this.height = background.getIntrinsicHeight();
		}

		public void setTextSize(int textSize) {
			this.textSize = textSize;
		}

		public void setTextColor(int textColor) {
			this.textColor = textColor;
		}
	}
}
