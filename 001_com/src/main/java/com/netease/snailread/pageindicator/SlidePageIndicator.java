/*
 * Draws one bar under a ViewPager that follows the pager's scroll position. With no item views
 * added, the view's width is split into pageCount equal slots and the bar slides across them by
 * positionOffset. Once addItemViews has been called, the bar instead takes each item view's
 * measured width and left edge, which onMeasure and onLayout record in PageItem entries.
 * bindViewPager registers this view as the pager's page-change listener, and each callback is
 * passed on to an optional outer listener. A src drawable is scaled by a centre-crop matrix to the
 * indicator size; without one, a rounded rect or a curved-end path is filled with the indicator
 * colour.
 */
package com.netease.snailread.pageindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.netease.snailread.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A PageIndicator with two modes.<br />
 * One is static and work like ViewPagerIndicator.<br />
 * Another is dynamic, the mode change if itemInfos is not empty.<br />
 * In dynamic mode the indicator follows the bounds of the added item views.<br />
 * If there is a src drawable, it is scaled to cover the indicator size. If there is no drawable,
 * SlidePageIndicator will draw a rect at position according to its current state.
 */
public class SlidePageIndicator extends View implements View.OnLayoutChangeListener, PageIndicator {

    /**
     * ROUND fills a rounded rect whose corner radius is half the indicator height; NORMAL fills
     * the path built in the draw methods.
     */
    public enum LineStyle {
        NORMAL, ROUND
    }

    /**
     * Starts at 1 from initPaint and is replaced by the adapter count in updatePageCount; static
     * mode divides the view width by it.
     */
    private int pageCount;
    private int currentItem;
    /**
     * Fraction of the way from currentItem toward the next page, as last reported by
     * onPageScrolled.
     */
    private float positionOffset;
    // indicator properties
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorColor;
    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;
    /**
     * Null when the drawable already matches the indicator size; otherwise it points at the
     * reusable matrix below.
     */
    private Matrix drawMatrix;
    private Matrix matrix = new Matrix();
    private LineStyle lineStyle = LineStyle.NORMAL;
    private Path path = new Path();
    /**
     * Created lazily and used only by the ROUND style.
     */
    private RectF rect;

    // page pager
    private ViewPager viewPager;
    /**
     * Outer listener that receives every page callback after this view has handled it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    // scroll properties if have views
    private List<View> itemViews = new ArrayList<>();
    private List<PageItem> itemInfos = new ArrayList<>();
    private int viewHeight;
    /**
     * Slot width in static mode; in dynamic mode, the current item's width.
     */
    private int pageWidth;
    private Paint paint;
    /**
     * Offset from the previous onPageScrolled call, kept only to derive scrollDirection.
     */
    private float lastPositionOffset;
    /**
     * Bar x position from the last dynamic frame drawn with no pending target; a jump to a distant
     * page interpolates from here.
     */
    private float baseX;
    /**
     * Page picked while the pager is settling toward a page other than the scrolled one; set to -1
     * once that page is reached or the pager goes idle.
     */
    private int targetPosition;
    /**
     * Width for which updateMatrix last ran, so the matrix is rebuilt only when the dynamic width
     * changes.
     */
    private int lastWidth;
    /**
     * 1 while the offset grows, -1 while it shrinks, 0 until two non-zero offsets have been seen.
     */
    private int scrollDirection = 0;
    /**
     * Last state from onPageScrollStateChanged; onPageSelected checks it against 2, ViewPager's
     * settling state.
     */
    private int scrollState;

    /**
     * Width and left offset of one item view: onMeasure sets the width and onLayout sets the
     * offset. Setters return this so calls can be chained.
     */
    public class PageItem {

        private int width;
        private int offset;

        /**
         * Get width
         *
         * @return width
         */
        public int getWidth() {
            return width;
        }

        /**
         * Sets width
         *
         * @param w WIDTH
         * @return PageItem
         */
        public PageItem setWidth(int w) {
            width = w;
            return this;
        }

        /**
         * Get offset
         *
         * @return offset
         */
        public int getOffset() {
            return offset;
        }

        /**
         * Sets offset
         *
         * @param offset leftOffset
         * @return PageItem
         */
        public PageItem setOffset(int offset) {
            this.offset = offset;
            return this;
        }

    }

    public SlidePageIndicator(Context context) {
        this(context, null);
    }

    public SlidePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Dimension attributes default to 0, meaning derive later; the colour defaults to black.
     * indicatorColor is read before initPaint so the paint picks it up, and the TypedArray must be
     * recycled after use.
     */
    public SlidePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlidePageIndicator, defStyle, 0);
        indicatorWidth = array.getDimensionPixelSize(R.styleable.SlidePageIndicator_spi_indicatorWidth, 0);
        indicatorHeight = array.getDimensionPixelSize(R.styleable.SlidePageIndicator_spi_indicatorHeight, 0);
        indicatorColor = array.getColor(R.styleable.SlidePageIndicator_spi_indicatorColor, Color.BLACK);
        Drawable d = array.getDrawable(R.styleable.SlidePageIndicator_spi_indicatorDrawable);
        if (d != null) {
            setImageDrawable(d);
        }
        array.recycle();
        initPaint();
    }

    /**
     * Registered on every item view. A width change triggers a re-measure so the matching PageItem
     * width follows; height-only changes are ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft) {
            requestLayout();
        }
    }

    /**
     * Starts at one page and item 0, so measuring before any pager is bound yields a single slot.
     */
    private void initPaint() {
        pageCount = 1;
        currentItem = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(indicatorColor);
    }

    /**
     * Layout is requested because onLayout prepares the rect that ROUND drawing needs.
     */
    public void setLineStyle(LineStyle l) {
        lineStyle = l;
        requestLayout();
        invalidate();
    }

    /**
     * Set a Drawable as this Indicator's src
     *
     * @param resId this Indicator's src
     */
    public void setImageResource(@DrawableRes int resId) {
        // A failed load is printed and swallowed, so the previous drawable stays in place.
        try {
            setImageDrawable(getContext().getResources().getDrawable(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null entries are skipped. Each kept view gets this view as its layout listener and a blank
     * PageItem, and a non-empty list switches drawing to dynamic mode. A view passed twice gets
     * two entries.
     */
    public void addItemViews(List<? extends View> views) {
        for (View v : views) {
            if (v == null) {
                continue;
            }
            itemViews.add(v);
            v.addOnLayoutChangeListener(this);
            itemInfos.add(new PageItem());
        }
    }

    /**
     * Set a Drawable as this Indicator's src. You can call this method with null value to set as no src
     *
     * @param src this Indicator's src Drawable
     */
    public void setImageDrawable(@Nullable Drawable src) {
        // Passing the current instance does nothing. Layout is requested only when the intrinsic
        // size changed, but always when the drawable is cleared.
        if (src != drawable) {
            drawable = src;
            int oldWidth = drawableWidth;
            int oldHeight = drawableHeight;
            // -1 marks no intrinsic size; the fits test in the matrix code treats a negative size
            // as matching.
            drawableWidth = drawableHeight = -1;
            if (drawable != null) {
                drawableWidth = drawable.getIntrinsicWidth();
                drawableHeight = drawable.getIntrinsicHeight();
                // adjust Indicator's size with src drawable
                if (indicatorWidth == 0) {
                    indicatorWidth = drawableWidth;
                }
                if (indicatorHeight == 0) {
                    indicatorHeight = drawableHeight;
                }
                drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                updateCropMatrix();

                if (oldWidth != drawableWidth || oldHeight != drawableHeight) {
                    requestLayout();
                }
                invalidate();
            } else {
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Computes a centre-crop: scale uniformly until the drawable covers the indicator, then split
     * the excess evenly on both sides. For a 20x10 drawable in a 40x10 indicator, 200 is not
     * greater than 400, so scale = 40/20 = 2 and dy = (10 - 20) / 2 = -5, which draws the drawable
     * at 40x20 shifted up 5 px.
     */
    private void updateCropMatrix() {
        if (drawable != null) {
            int dw = drawableWidth;
            int dh = drawableHeight;
            int vw = indicatorWidth;
            int vh = indicatorHeight;
            float scale;
            float dx = 0, dy = 0;
            drawable.setBounds(0, 0, dw, dh);
            final boolean fits = (dw < 0 || vw == dw) && (dh < 0 || vh == dh);

            if (fits) {
                drawMatrix = null;
            } else {
                drawMatrix = matrix;
                // Cross-multiplication compares aspect ratios without dividing: if the drawable is
                // relatively wider, height decides the scale and the width overflow is centred.
                if (dw * vh > vw * dh) {
                    scale = (float) vh / (float) dh;
                    dx = (vw - dw * scale) * 0.5f;
                } else {
                    scale = (float) vw / (float) dw;
                    dy = (vh - dh * scale) * 0.5f;
                }

                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(Math.round(dx), Math.round(dy));
            }
        }
    }

    /**
     * Same centre-crop as updateCropMatrix, but leaves the drawable bounds alone; drawScrolling
     * calls it whenever the dynamic width changes.
     */
    private void updateMatrix() {
        if (drawable != null) {
            int dw = drawableWidth;
            int dh = drawableHeight;
            int vw = indicatorWidth;
            int vh = indicatorHeight;
            float scale;
            float dx = 0, dy = 0;

            final boolean fits = (dw < 0 || vw == dw) && (dh < 0 || vh == dh);

            if (fits) {
                drawMatrix = null;
            } else {
                drawMatrix = matrix;
                if (dw * vh > vw * dh) {
                    scale = (float) vh / (float) dh;
                    dx = (vw - dw * scale) * 0.5f;
                } else {
                    scale = (float) vw / (float) dw;
                    dy = (vh - dh * scale) * 0.5f;
                }

                drawMatrix.setScale(scale, scale);
                drawMatrix.postTranslate(Math.round(dx), Math.round(dy));
            }
        }
    }

    /**
     * Attach the indicator view to pager.
     *
     * @param pager   the viewPager to attach
     */
    public void setViewPager(ViewPager pager) {
        bindViewPager(pager, pager.getCurrentItem());
    }

    /**
     * Throws if the pager has no adapter. The listener is moved off any previous pager, and
     * rebinding the same pager does nothing, ignoring index. refresh runs before setCurrentItem so
     * pageCount matches the new adapter.
     */
    public void bindViewPager(ViewPager pager, int index) {
        if (viewPager != pager) {
            if (pager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager did not have adapter instance yet.");
            }
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
            }
            viewPager = pager;
            viewPager.addOnPageChangeListener(this);
            refresh();
            setCurrentItem(index);
        }
    }

    /**
     * Static width is the slot width times pageCount, so layout is needed only when the count
     * actually changes.
     */
    private void updatePageCount() {
        final int oldCount = pageCount;
        pageCount = viewPager.getAdapter().getCount();
        if (oldCount != pageCount) {
            requestLayout();
        }
    }

    /**
     * Requires a bound pager, and also moves the pager itself to i.
     */
    public void setCurrentItem(int i) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentItem = i;
        viewPager.setCurrentItem(i);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Call after the adapter's page count changes so the static width is re-measured.
     */
    public void refresh() {
        updatePageCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Direction is set only when the previous offset was non-zero: for example, 0.3 then 0.5
        // gives 1.
        currentItem = position;
        lastPositionOffset = this.positionOffset;
        this.positionOffset = positionOffset;
        if (lastPositionOffset != 0) {
            scrollDirection = this.positionOffset >= lastPositionOffset ? 1 : -1;
        }
        // Once the scroll position arrives at the pending target, dynamic drawing goes back to
        // plain per-item sliding.
        if (targetPosition > -1) {
            if (currentItem == targetPosition) {
                targetPosition = -1;
            }
        }
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    @Override
    public void onPageSelected(int position) {

        // While settling toward a page other than the scrolled one, such as a jump from 0 to 3,
        // the target is recorded. drawScrolling then moves the bar straight toward that item
        // instead of through each neighbour.
        if (2 == scrollState && position != currentItem) {
            targetPosition = position;
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

        invalidate();

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // An idle pager has no pending jump, so the target is cleared.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            targetPosition = -1;
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Static mode asks for one indicator width per page. For example, a 30 px indicator and 4
        // pages gives 120 px plus padding. Dynamic mode sums the item views' measured widths, so
        // those views must have been measured first.
        int count = itemInfos.size();
        int desiredWidth;
        int desiredHeight;
        if (count <= 0) {
            int dw, dh, vw, vh;
            if (drawable == null) {
                // Without a drawable the intrinsic sizes are reset, and the requested size comes
                // from the indicator attributes alone.
                drawableWidth = -1;
                drawableHeight = -1;
                vw = indicatorWidth;
                vh = indicatorHeight;
            } else {
                // Calculate the width and height of the drawable
                dw = indicatorWidth > 0 ? indicatorWidth : drawableWidth;
                dh = drawableHeight;

                // Clamped to 1 px so the desired size is never zero or negative.
                if (dw <= 0) {
                    dw = 1;
                }
                if (dh <= 0) {
                    dh = 1;
                }

                vw = dw;
                vh = dh;
            }
            desiredWidth = vw * pageCount;
            desiredHeight = vh;
        } else {
            int w, h;
            desiredHeight = indicatorHeight;
            desiredWidth = 0;
            for (int i = 0; i < count; i++) {
                w = itemViews.get(i).getMeasuredWidth();
                desiredWidth += w;
                itemInfos.get(i).setWidth(w);
            }
        }
        // Padding is added, the result is raised to the suggested minimum, and then it is resolved
        // against the parent's measure spec.
        final int padding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();
        desiredWidth += padding;
        desiredHeight += vPadding;
        desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
        desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
                resolveSizeAndState(desiredHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (itemInfos.isEmpty()) {
            updateCropMatrix();
            // Max with 1 keeps the division safe; for example, 300 px over 3 pages gives 100 px
            // slots.
            pageWidth = getWidth() / Math.max(pageCount, 1);
            viewHeight = getHeight();
            // An unset indicator fills its whole slot horizontally and the view's full height
            // vertically.
            if (indicatorWidth <= 0) {
                indicatorWidth = pageWidth;
            }
            if (indicatorHeight <= 0) {
                indicatorHeight = viewHeight;
            }
            if (lineStyle == LineStyle.ROUND) {
                if (rect == null) {
                    rect = new RectF();
                }
                rect.set(0, 0, indicatorWidth, indicatorHeight);
            }
        } else {
            viewHeight = getHeight();
            int count = itemInfos.size();
            for (int i = 0; i < count; i++) {
                View child = itemViews.get(i);
                // Offsets are each item view's left edge within its own parent, read after layout.
                itemInfos.get(i).setOffset(child.getLeft());
            }
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mode is chosen on every draw, so adding item views switches it right away.
        if (itemInfos.isEmpty()) {
            drawStatic(canvas);
        } else {
            drawScrolling(canvas);
        }
    }

    /**
     * Without a target, the bar sits at the current item's left plus width times offset, and baseX
     * records that x. With a target, x runs from baseX to the target's offset, and width from the
     * current to the target width, both by positionOffset. Example: baseX 100, target offset 300,
     * offset 0.5 gives x 200; widths 80 to 120 give 100.
     */
    private void drawScrolling(Canvas canvas) {
        canvas.save();
        // Calculate offset
        PageItem itemInfo = itemInfos.get(currentItem);
        pageWidth = itemInfo.getWidth();
        float offsetX = 0;
        if (targetPosition != -1 && baseX != 0) {
            offsetX = baseX + (itemInfos.get(targetPosition).getOffset() - baseX) * positionOffset;
            indicatorWidth = (int) (pageWidth + (itemInfos.get(targetPosition).getWidth() - pageWidth) * positionOffset);
        } else {
            offsetX = itemInfo.getOffset() + pageWidth * positionOffset;
            indicatorWidth = itemInfo.getWidth();
            baseX = offsetX;
        }

        // The bar's bottom edge is placed on the bottom padding line.
        canvas.translate(offsetX, viewHeight - getPaddingBottom() - indicatorHeight);
        if (lastWidth != indicatorWidth) {
            updateMatrix();
            lastWidth = indicatorWidth;
        }
        if (drawable != null) {
            if (drawMatrix != null) {
                canvas.concat(drawMatrix);
            }
            drawable.draw(canvas);
        } else {
            switch (lineStyle) {
                case ROUND:
                    int r = indicatorHeight / 2;
                    if (rect == null) {
                        rect = new RectF();
                    }
                    rect.set(0, 0, indicatorWidth, indicatorHeight);
                    canvas.drawRoundRect(rect, r, r, paint);
                    break;
                default:
                    // Flat top from indicatorHeight to width minus height, quadratic curves down
                    // to each bottom corner, and a straight bottom; filling closes the shape.
                    path.reset();
                    path.moveTo(indicatorHeight, 0);
                    path.lineTo(indicatorWidth - indicatorHeight, 0);
                    path.quadTo(indicatorWidth, 0, indicatorWidth, indicatorHeight);
                    path.lineTo(0, indicatorHeight);
                    path.quadTo(0, 0, indicatorHeight, 0);
                    canvas.drawPath(path, paint);
                    break;
            }
        }
        canvas.restore();
    }

    private void drawStatic(Canvas canvas) {
        canvas.save();
        // Slot start, plus centring within the slot, plus left padding, plus the scroll share.
        // With pageWidth 100, indicatorWidth 40, item 1, offset 0.5 and no padding: 100 + 30 + 50
        // = 180.
        canvas.translate((int) (pageWidth * currentItem + (pageWidth - indicatorWidth) / 2 + getPaddingLeft() + positionOffset * pageWidth)
                , viewHeight - getPaddingBottom() - indicatorHeight);

        if (drawable != null) {
            if (drawMatrix != null) {
                canvas.concat(drawMatrix);
            }
            drawable.draw(canvas);
        } else {
            switch (lineStyle) {
                case ROUND:
                    // Uses the rect that onLayout prepared for ROUND.
                    int r = indicatorHeight / 2;
                    canvas.drawRoundRect(rect, r, r, paint);
                    break;
                default:
                    path.reset();
                    path.moveTo(indicatorHeight, 0);
                    path.lineTo(indicatorWidth - indicatorHeight, 0);
                    path.quadTo(indicatorWidth, 0, indicatorWidth, indicatorHeight);
                    path.lineTo(0, indicatorHeight);
                    path.quadTo(0, 0, indicatorHeight, 0);
                    canvas.drawPath(path, paint);
                    break;
            }
        }
        canvas.restore();
    }
}
