/*
 * Draws solid dividers dividerSize pixels thick after list items: below each item in a vertical
 * list, to the right in a horizontal one. getItemOffsets reserves the space, and onDraw paints
 * into it for the items that shouldDraw accepts. excludedPosition is skipped only when drawing, so
 * its space is still reserved. The start and end paddings inset only the dividers between rows of
 * a vertical list.
 */
package com.netease.snailread.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommonDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Must be RecyclerView.HORIZONTAL or VERTICAL; setOrientation enforces this.
     */
    protected int orientation;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int dividerSize;
    protected boolean skipLast;
    /**
     * Insets from the left and right edges; they are used only by drawHorizontalDividers.
     */
    protected int startPadding = 0;
    protected int endPadding = 0;
    /**
     * -1 excludes no item. An excluded item gets no painted divider but keeps its offset, which
     * leaves an empty gap.
     */
    protected int excludedPosition = -1;

    public CommonDividerDecoration(int color, int size) {
        this(RecyclerView.VERTICAL, color, size, false);
    }

    public CommonDividerDecoration(int color, int size, boolean skipLast) {
        this(RecyclerView.VERTICAL, color, size, skipLast);
    }

    /**
     * setOrientation runs first, so an invalid orientation throws before any other field is set.
     */
    public CommonDividerDecoration(int orientation, int color, int size, boolean skipLast) {
        setOrientation(orientation);
        this.dividerSize = size;
        this.skipLast = skipLast;
        paint.setColor(color);
    }

    public void setOrientation(int orientation) {
        if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }

    public void setExcludedPosition(int pos) {
        this.excludedPosition = pos;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        /**
         * 这里之允许这两种方式
         */
        c.save();
        // A vertical list stacks items, so its dividers are horizontal lines, and the other way
        // round.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items that get no divider leave outRect as RecyclerView passed it in.
        if (shouldDraw(parent, view)) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, dividerSize, 0);
            }
        }
    }

    /**
     * Example with 5 items: without skipLast, positions 0 to 3 get a divider and the last does
     * not; with skipLast, only positions 0 to 2 do. The adapter must be set, since its item count
     * is read here.
     */
    protected boolean shouldDraw(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        int itemCount = parent.getAdapter().getItemCount();
        int index = skipLast ? 1 : 0;
        return position < (itemCount - 1 - index);
    }

    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDraw(parent, child) && parent.getChildAdapterPosition(child) != excludedPosition) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just below the child's bottom margin and spans the parent's
                // width inside its padding.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerSize;
                // startPadding and endPadding inset the line from the left and right edges.
                canvas.drawRect(left + startPadding, top, right - endPadding, bottom, paint);
            }
        }
    }

    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (shouldDraw(parent, child) && parent.getChildAdapterPosition(child) != excludedPosition) {
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just right of the child's right margin and spans the parent's
                // height inside its padding; no extra insets apply here.
                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerSize;
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
