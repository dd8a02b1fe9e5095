package com.netease.snailread.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The feedback screenshot on which the user marks the problem: the picture fills the view and a
 * finger draws red lines over it. getBitmap gives the picture with the lines.
 */
public class DrawLineGraphView extends View {

    public interface OnTouchActionListener {
        /** A line starts. */
        void onScrollStart();

        /** The line ends. */
        void onScrollEnd();
    }

    public interface OnScrollListener extends OnTouchActionListener {
    }

    private Bitmap bitmap;
    private Bitmap drawing;
    private Canvas drawingCanvas;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private float lastX;
    private float lastY;
    private OnTouchActionListener touchActionListener;

    public DrawLineGraphView(Context context) {
        this(context, null);
    }

    public DrawLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE53935);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    public void setOnTouchActionListener(OnTouchActionListener listener) {
        this.touchActionListener = listener;
    }

    /** The picture to mark; the lines drawn so far are cleared. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        drawing = null;
        drawingCanvas = null;
        path.reset();
        invalidate();
    }

    /** The picture with the lines, at the view's size; null without a picture. */
    public Bitmap getBitmap() {
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        drawContent(canvas);
        return out;
    }

    private void ensureDrawing() {
        if ((drawing == null || drawing.getWidth() != getWidth() || drawing.getHeight() != getHeight())
                && getWidth() > 0 && getHeight() > 0) {
            drawing = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawing);
        }
    }

    private void drawContent(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        if (drawing != null) {
            canvas.drawBitmap(drawing, 0, 0, null);
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (touchActionListener != null) {
                    touchActionListener.onScrollStart();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                ensureDrawing();
                if (drawingCanvas != null) {
                    drawingCanvas.drawPath(path, linePaint);
                }
                path.reset();
                if (touchActionListener != null) {
                    touchActionListener.onScrollEnd();
                }
                invalidate();
                return true;
        }
        return false;
    }
}
