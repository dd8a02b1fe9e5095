/*
 * Overlay for choosing a vertical crop range: it shades everything outside a selection box,
 * outlines the box, and draws a grab bar centred on its top and bottom edges. The box spans the
 * full width by default and only its top and bottom move. A touch down near or above the top edge,
 * or near or below the bottom edge, picks which edge follows the finger; each move shifts that
 * edge by the finger's vertical change when isValidRect accepts the result.
 */
package com.netease.snailread.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.snailread.R;

public class TailorView extends View {
    // drag modes: which edge of the crop box is being dragged
    private static final int DRAG_TOP = 1;
    /**
     * The mode values only need to differ from each other and from -1, which means no gesture is
     * active.
     */
    private static final int DRAG_BOTTOM = 5;
    private static final int DRAG_NONE = 8;

    private float barWidth;
    private float barHeight;
    /**
     * Whole view area, built on the first draw from the size at that time; touch handling reads
     * it, so it needs a draw to have happened first.
     */
    private RectF boundsRect;
    /**
     * The selection box in view coordinates, set by setSelectRect or given a default on the first
     * draw.
     */
    private RectF selectRect;
    private RectF topHandle;
    private RectF bottomHandle;
    private Paint paint;
    private int pointColor;
    private int shadowColor;
    private int maskColor;

    /**
     * Extra distance inside the box that still counts as grabbing an edge.
     */
    private float touchRadius;
    private float lastX;
    private float lastY;
    /**
     * Smallest width and height the box may shrink to.
     */
    private float minWidth;
    private int dragMode = -1;
    private boolean cropEnabled = true;

    public TailorView(Context context) {
        super(context);
        initSizes();
    }

    public TailorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public TailorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }

    /**
     * When false, onTouchEvent returns false for every event, so the box cannot be dragged.
     */
    public void setDrapCropBoxEnable(boolean enabled) {
        this.cropEnabled = enabled;
    }

    private void initSizes() {
        barWidth = getResources().getDimension(R.dimen.pdf_tailor_bar_width);
        barHeight = getResources().getDimension(R.dimen.pdf_tailor_bar_height);
        touchRadius = getResources().getDimension(R.dimen.pdf_tailor_point_sensitive_radius);
        minWidth = getResources().getDimension(R.dimen.pdf_tailor_min_width);
        pointColor = getResources().getColor(R.color.pdf_tailor_point_color);
        shadowColor = getResources().getColor(R.color.pdf_tailor_shadow_color);
        maskColor = getResources().getColor(R.color.pdf_tailor_shadow_color);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The default box leaves two bar heights above and below: a 1000 px tall view with a 20 px
        // bar height gives top 40 and bottom 960.
        if (selectRect == null) {
            selectRect = new RectF();
            selectRect.left = 0;
            selectRect.right = getWidth();
            selectRect.top = barHeight * 2;
            selectRect.bottom = getHeight() - barHeight * 2;
        }

        if (boundsRect == null) {
            boundsRect = new RectF();
            boundsRect.left = 0;
            boundsRect.right = getWidth();
            boundsRect.top = 0;
            boundsRect.bottom = getHeight();
        }

        if (topHandle == null) {
            topHandle = new RectF();
        }

        if (bottomHandle == null) {
            bottomHandle = new RectF();
        }
        // shadow
        // left
        paint.setColor(shadowColor);
        // Left and right shadows cover the full height, while top and bottom shadows span only the
        // box's width, so the four strips do not overlap.
        canvas.drawRect(boundsRect.left, boundsRect.top, selectRect.left, boundsRect.bottom, paint);
        // top
        canvas.drawRect(selectRect.left, boundsRect.top, selectRect.right, selectRect.top, paint);
        // right
        canvas.drawRect(selectRect.right, boundsRect.top, boundsRect.right, boundsRect.bottom, paint);
        // bottom
        canvas.drawRect(selectRect.left, selectRect.bottom, selectRect.right, boundsRect.bottom, paint);

        // draw middle rect
        paint.setColor(pointColor);
        // left
        canvas.drawLine(selectRect.left, selectRect.top, selectRect.left, selectRect.bottom, paint);
        // top
        canvas.drawLine(selectRect.left, selectRect.top, selectRect.right, selectRect.top, paint);
        // right
        canvas.drawLine(selectRect.right, selectRect.top, selectRect.right, selectRect.bottom, paint);
        // bottom
        canvas.drawLine(selectRect.left, selectRect.bottom, selectRect.right, selectRect.bottom, paint);

        // top
        float width = boundsRect.width();
        // Each bar is centred horizontally on the view and vertically on its edge: with a 1080 px
        // wide view, a 200 px bar width and a 20 px bar height, the top bar spans x 440 to 640 and
        // y from top minus 10 to top plus 10.
        topHandle.left = width / 2 - barWidth / 2;
        topHandle.top = selectRect.top - barHeight / 2;
        topHandle.right = width / 2 + barWidth / 2;
        topHandle.bottom = selectRect.top + barHeight / 2;
        // left
        paint.setColor(pointColor);
        canvas.drawLine(topHandle.left, topHandle.top, topHandle.left, topHandle.bottom, paint);
        // bottom
        canvas.drawLine(topHandle.left, topHandle.bottom, topHandle.right, topHandle.bottom, paint);
        // right
        canvas.drawLine(topHandle.right, topHandle.bottom, topHandle.right, topHandle.top, paint);
        // top
        canvas.drawLine(topHandle.left, topHandle.top, topHandle.right, topHandle.top, paint);
        // middle
        canvas.drawLine(topHandle.left, topHandle.top + topHandle.height() / 2, topHandle.right, topHandle.top + topHandle.height() / 2, paint);
        // fill rect
        paint.setColor(maskColor);
        canvas.drawRect(topHandle, paint);

        // bottom
        bottomHandle.left = topHandle.left;
        bottomHandle.top = selectRect.bottom - barHeight / 2;
        bottomHandle.right = topHandle.right;
        bottomHandle.bottom = selectRect.bottom + barHeight / 2;
        // left
        paint.setColor(pointColor);
        canvas.drawLine(bottomHandle.left, bottomHandle.bottom, bottomHandle.left, bottomHandle.top, paint);
        // top
        canvas.drawLine(bottomHandle.left, bottomHandle.top, bottomHandle.right, bottomHandle.top, paint);
        // right
        canvas.drawLine(bottomHandle.right, bottomHandle.top, bottomHandle.right, bottomHandle.bottom, paint);
        // bottom
        canvas.drawLine(bottomHandle.right, bottomHandle.bottom, bottomHandle.left, bottomHandle.bottom, paint);
        // middle
        canvas.drawLine(bottomHandle.left, bottomHandle.top + bottomHandle.height() / 2, bottomHandle.right, bottomHandle.top + bottomHandle.height() / 2, paint);
        // fill rect
        paint.setColor(maskColor);
        canvas.drawRect(bottomHandle, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (cropEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down result decides whether this view claims the gesture; returning
                    // false leaves the following moves of that gesture to other views.
                    handled = onTouchDown(ev);
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onTouchMove(ev)) {
                        handled = true;
                        invalidate();
                    }
                    // The last position is updated even when a move was rejected, so a rejected
                    // change is dropped rather than carried into the next move.
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Up or cancel ends the drag but still returns false.
                    dragMode = -1;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    private boolean onTouchDown(MotionEvent ev) {
        boolean result = false;
        float x = ev.getX();
        float y = ev.getY();

        // The top zone runs from the view's top to touchRadius inside the box, across the full
        // width, and the bottom zone mirrors it. With top 40, bottom 960, radius 30 and a 1000 px
        // view, y from 0 up to 70 grabs the top and y from 930 to 1000 grabs the bottom.
        RectF rectTop = new RectF(boundsRect.left, boundsRect.top, boundsRect.right, selectRect.top + touchRadius);
        RectF rectBottom = new RectF(boundsRect.left, selectRect.bottom - touchRadius, boundsRect.right, boundsRect.bottom);

        // The top zone is tested first, so when a short box makes the zones overlap, the top edge
        // wins.
        if (rectTop.contains(x, y)) {
            result = true;
            dragMode = DRAG_TOP;
        } else if (rectBottom.contains(x, y)) {
            result = true;
            dragMode = DRAG_BOTTOM;
        } else {
            result = false;
            // DRAG_NONE makes the later moves of this gesture change nothing.
            dragMode = DRAG_NONE;
        }

        return result;
    }

    private boolean onTouchMove(MotionEvent ev) {
        boolean result = false;
        float y = ev.getY();

        switch (dragMode) {
            case DRAG_TOP:
                result = true;
                // The edge moves by the finger's change since the last event: top 40, lastY 50 and
                // y 30 give a new top of 20.
                float top = y - lastY + selectRect.top;
                // An invalid result leaves the edge where it was, but the move still counts as
                // handled and redraws.
                if (isValidRect(selectRect.left, top, selectRect.right, selectRect.bottom)) {
                    selectRect.top = top;
                }
                break;
            case DRAG_BOTTOM:
                result = true;
                float bottom = y - lastY + selectRect.bottom;
                if (isValidRect(selectRect.left, selectRect.top, selectRect.right, bottom)) {
                    selectRect.bottom = bottom;
                }
                break;
            default:
                break;
        }

        return result;
    }

    private boolean isValidRect(float left, float top, float right, float bottom) {
        // The box must stay inside the view and be at least minWidth tall and wide; the width
        // check matters only for a box given to setSelectRect, since drags never change left or
        // right.
        return left >= 0 && right <= getWidth() && top >= 0 && bottom <= getHeight() &&
                right - left >= minWidth && bottom - top >= minWidth;
    }

    public void setSelectRect(RectF rect) {
        if (selectRect == null) {
            selectRect = new RectF();
        }
        // The values are copied, so later changes to the caller's rect do not move the box.
        selectRect.left = rect.left;
        selectRect.top = rect.top;
        selectRect.right = rect.right;
        selectRect.bottom = rect.bottom;
    }

    public RectF getSelectRect() {
        // Returns a copy, so callers cannot change the box through it; needs the box to exist,
        // from setSelectRect or a first draw.
        RectF rect = new RectF();
        rect.left = selectRect.left;
        rect.top = selectRect.top;
        rect.right = selectRect.right;
        rect.bottom = selectRect.bottom;
        return rect;
    }
}
