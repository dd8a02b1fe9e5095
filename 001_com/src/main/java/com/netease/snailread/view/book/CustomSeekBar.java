/*
 * Draws a SeekBar whose thumb shows the current progress as a percentage, and reports drag start,
 * drag stop and every progress change to one OnProgressChangeListener. Each constructor runs
 * initView, which builds the thumb drawable and sets its first label. After that, every change to
 * progress or max passes through updateText so the label stays in step. Touch handling is
 * replaced: a press seeks at once, and each seek maps the touch x between the cached paddings onto
 * 0..max. Seeks from touch pass true as the listener's third argument, while calls to setProgress
 * pass false.
 */
package com.netease.snailread.view.book;

import android.content.Context;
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
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.util.JsonUtils;

public class CustomSeekBar extends SeekBar {
    /**
     * X of the last ACTION_DOWN. A later move starts a drag only once it is more than touchSlop
     * away from it.
     */
    private float downX;
    private int touchSlop;
    /**
     * True between beginDrag and endDrag. It decides whether a move seeks straight away or first
     * has to pass the slop test.
     */
    private boolean dragging;

    /**
     * Cached in onLayout and read by seekToTouch. They stay 0 until the first layout pass.
     */
    private int paddingLeft;
    private int paddingRight;

    private int thumbSize;
    private Context context;
    /**
     * At most one listener, and it may be null. Every callback site checks for that.
     */
    OnProgressChangeListener listener;
    TextThumbDrawable textThumb;

    public CustomSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Thumb width and height until setSliderDrawalbe replaces the size with the icon's
        // intrinsic width.
        thumbSize = JsonUtils.dpToPx(context, 38.f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setupThumb();
        updateText();
    }

    private void setupThumb() {
        textThumb = new TextThumbDrawable();
        textThumb.setSize(thumbSize);
        setThumb(textThumb);
        // Context is null only if setupThumb runs before initView has stored it. That happens when
        // updateText is reached early through the overridden setMax or setProgress; the thumb
        // offset is then skipped until initView builds the thumb again.
        if(context != null)
        	setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.book_menu_seek_bar_shadow_border_width));
    }

    public void updateText() {
        if (textThumb == null) {
            setupThumb();
        } else {
            // Multiplying before dividing keeps integer precision: progress 37 with max 200 gives
            // 3700 / 200 = 18, so the label reads "18%". Max must not be 0 here, or the division
            // throws.
            int percent = 100 * getProgress() / getMax();
            // Width two pads small values, so 5 becomes " 5%" while 100 stays "100%".
            String progressString = String.format("%2d%%", percent);
            textThumb.setText(progressString);
        }
    }

    /**
     * Text size and color are used only when an icon is set; the no-icon drawing path picks its
     * own size and colors.
     */
    public void setTextSize(int size) {
        textThumb.setTextSize(size);
    }

    public void setTextColor(int color) {
        textThumb.setTextColor(color);
    }

    /**
     * The icon must not be null, because setIcon also resizes the thumb to the icon's width.
     */
    public void setSliderDrawalbe(Drawable thumb) {
        textThumb.setIcon(thumb);
    }

    @Override
    public synchronized void setProgress(int progress) {
        setProgressInternal(progress, false);
    }

    /**
     * Shared by code-driven and touch-driven changes. The listener receives the requested value,
     * which super.setProgress may have clamped before storing.
     */
    public synchronized void setProgressInternal(int progress, boolean trigger) {
        super.setProgress(progress);
        updateText();

        if (listener != null) {
            listener.onProgressChanged(this, progress, trigger);
        }
    }

    @Override
    public synchronized void setMax(int max) {
        // The percentage depends on max, so the label is rebuilt whenever max changes.
        super.setMax(max);
        updateText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the event can go to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // A press opens a drag and jumps the thumb to the finger before any movement.
                beginDrag();
                seekToTouch(event);
                // Keeps scrolling or swiping parents from taking over the gesture once the bar has
                // claimed it.
                requestNoIntercept();
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    seekToTouch(event);
                } else {
                    final float x = event.getX();
                    if (Math.abs(x - downX) > touchSlop) {
                        setPressed(true);
                        beginDrag();
                        seekToTouch(event);
                        requestNoIntercept();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    seekToTouch(event);
                    endDrag();
                    setPressed(false);
                } else {
                    // An up without an open drag still seeks. It is wrapped in start and stop
                    // callbacks so the listener always sees a matched pair.
                    beginDrag();
                    seekToTouch(event);
                    endDrag();
                }

                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel closes the drag without seeking, so progress stays where the last move
                // left it.
                if (dragging) {
                    endDrag();
                    setPressed(false);
                }
                invalidate();
                break;

        }
        // Every event is consumed while the bar is enabled.
        return true;
    }

    void beginDrag() {
        dragging = true;
        if (listener != null) {
            listener.onStartDrag(this);
        }
    }

    void endDrag() {
        dragging = false;
        if (listener != null) {
            listener.onStopDrag(this);
        }
    }

    private void requestNoIntercept() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
    }

    /**
     * Example: width 300 and paddings of 20 give available 260. A touch at x 150 gives scale 130 /
     * 260 = 0.5, which is progress 50 for max 100. Touches left of the padding clamp to 0, and
     * touches right of it clamp to max.
     */
    private void seekToTouch(MotionEvent event) {
        final int width = getWidth();
        final int available = width - paddingLeft - paddingRight;
        final int x = (int) event.getX();
        float scale;
        float progress = 0;
        if (x < paddingLeft) {
            scale = 0.0f;
        } else if (x > width - paddingRight) {
            scale = 1.0f;
        } else {
            scale = (float) (x - paddingLeft) / (float) available;
        }

        final int max = getMax();
        progress += (scale * max);
        if ((x - paddingLeft) >= available - 4) {// snap to max near the right edge
            progress = max;
        }

        // The cast truncates, so a computed 49.9 becomes 49.
        setProgressInternal((int) progress, true);
    }

    public void setOnCustomSeekBarChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onStartDrag and onStopDrag bracket each touch-driven series of seeks. onProgressChanged also
     * fires for changes made from code.
     */
    public static interface OnProgressChangeListener {
        void onStopDrag(CustomSeekBar seekBar);

        void onStartDrag(CustomSeekBar seekBar);

        void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser);
    }

    /**
     * Thumb that draws either a two-circle badge or the supplied icon, with the label centered on
     * it.
     */
    private static class TextThumbDrawable extends Drawable {

        private Drawable icon;
        private int size;
        Paint paint = new Paint();

        private String text;

        private int textSize;
        private int textColor;

        private int strokeWidth;
        private int textOffset;

        /**
         * strokeWidth is the ring width of the badge. textOffset lifts the label in icon mode;
         * both come from JsonUtils.dpToPx.
         */
        public TextThumbDrawable() {
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
            strokeWidth = JsonUtils.dpToPx(AppContext.getContext(), 1);
            textOffset = JsonUtils.dpToPx(AppContext.getContext(), 0);
        }

        /**
         * Alpha and color filters are ignored; draw uses only the paint colors set inside it.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void draw(Canvas canvas) {
            if (icon == null) {
                Rect bound = getBounds();
                float x = bound.centerX();
                float y = bound.centerY();
                float radius = (size / 2);
                // The green circle is drawn over the red one with a radius smaller by strokeWidth,
                // leaving a red ring of that width.
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, radius, paint);
                paint.setColor(Color.GREEN);
                canvas.drawCircle(x, y, radius - strokeWidth, paint);

                if (!TextUtils.isEmpty(text)) {
                    paint.setColor(Color.WHITE);
                    // Text size is a third of the diameter minus four strokes; with size 114 and
                    // stroke 3, (114 - 12) / 3 = 34 in integer math.
                    paint.setTextSize((size - strokeWidth * 4) / 3);
                    paint.setTextAlign(Paint.Align.CENTER);
                    Rect tRect = new Rect();
                    paint.getTextBounds(text, 0, text.length(), tRect);
                    // The baseline sits at radius plus half the text box height minus its descent,
                    // which centers the glyph box vertically on radius.
                    canvas.drawText(text, x, radius + tRect.height() / 2.f - tRect.bottom, paint);
                }
            } else {
                Rect bound = getBounds();
                float x = bound.centerX();
                float y = bound.centerY();
                float radius = (size / 2);
                // The icon is stretched to the thumb's bounds, whatever its own aspect ratio.
                icon.setBounds(bound);
                icon.draw(canvas);

                if (!TextUtils.isEmpty(text)) {
                    paint.setColor(textColor);
                    paint.setTextSize(textSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    Rect tRect = new Rect();
                    paint.getTextBounds(text, 0, text.length(), tRect);
                    // Fake bold is switched on after measuring, so tRect holds the normal-weight
                    // bounds.
                    paint.setFakeBoldText(true);
                    canvas.drawText(text, x, radius + tRect.height() / 2.f - tRect.bottom - textOffset, paint);
                }
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public int getIntrinsicWidth() {
            // SeekBar sizes and positions the thumb from these intrinsic dimensions.
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        public void setText(String textstring) {
            text = textstring;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
            // Size follows the icon's width only; it is used for both width and height.
            this.size = this.icon.getIntrinsicWidth();
        }

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        public void setTextColor(int color) {
            this.textColor = color;
        }
    }
}
