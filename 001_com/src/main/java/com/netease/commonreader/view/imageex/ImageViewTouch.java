package com.netease.commonreader.view.imageex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.netease.commonreader.view.imageex.gesture.ZoomGestureDetector;

/**
 * The zoomable picture of the book-image viewer: the bitmap is fitted into the view (scale 1),
 * and can be zoomed between 1 and getMaxZoom() and panned, by pinch and drag (ZoomGestureDetector)
 * or by the zoom buttons (zoomIn, zoomOut, zoomTo).
 */
public class ImageViewTouch extends ImageView {
    private static final float ZOOM_STEP = 1.25f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private Bitmap bitmap;
    private float maxZoom = 3.0f;
    private boolean touchEnabled;
    private ZoomGestureDetector detector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        detector = new ZoomGestureDetector(context, this);
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Shows the bitmap fitted into the view. reset drops the current zoom and pan; keepBounds
     * keeps the bitmap's edges from leaving the view while panning later.
     */
    public void displayBitmap(Bitmap bitmap, boolean reset, boolean keepBounds) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (reset) {
            suppMatrix.reset();
        }
        fitBase();
        setImageMatrix(getImageViewMatrix());
    }

    private void fitBase() {
        baseMatrix.reset();
        if (bitmap == null) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float scale = Math.min(Math.min(viewWidth / w, 3.0f), Math.min(viewHeight / h, 3.0f));
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null) {
            fitBase();
            setImageMatrix(getImageViewMatrix());
        }
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** The zoom over the fitted size: 1 when the bitmap just fits the view. */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /** The bitmap's rectangle on the screen as it is drawn now. */
    public RectF getBitmapRect() {
        if (bitmap == null) {
            return new RectF();
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2F, getHeight() / 2F);
    }

    /** Zooms to scale (kept within 1 .. getMaxZoom()) about the point (centerX, centerY). */
    public void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        if (scale < 1.0f) {
            scale = 1.0f;
        }
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    public void zoomIn() {
        zoomTo(getScale() * ZOOM_STEP);
    }

    public void zoomOut() {
        zoomTo(getScale() / ZOOM_STEP);
    }

    /** Moves the picture by (dx, dy), as far as its edges allow. */
    public void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    /** Keeps a picture narrower (shorter) than the view centred, and a wider one over the view's edges. */
    private void center() {
        if (bitmap == null) {
            return;
        }
        RectF rect = getBitmapRect();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2F - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2F - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        return detector.onTouchEvent(event);
    }
}
