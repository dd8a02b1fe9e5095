package com.netease.snailread.view.cacheimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * Image viewer of the gallery: the image starts fitted and centred; pinch and double tap zoom it
 * between its fitted scale and three times that, drag and fling pan it, and it never leaves a gap
 * at an edge it covers (an axis it does not cover stays centred).
 */
public class TouchImageView extends ImageView {

    public interface OnTapListener {
        void onSingleTap();

        void onDoubleTap();
    }

    /** Largest zoom over the fitted scale. */
    static final float MAX_ZOOM = 3f;

    final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    final Scroller scroller;
    private final TouchGestureHelper gestureHelper;
    OnTapListener listener;

    /** Image size at scale 1. */
    float origWidth;
    float origHeight;
    /** Current matrix state, refreshed by normalizeTranslation. */
    float translateX;
    float translateY;
    float currentScale = 1f;
    float minScale = 1f;
    float maxScale = MAX_ZOOM;
    Float lastFocusX;
    Float lastFocusY;
    /** A snap-back animation runs; scroll and fling wait for it. */
    boolean animating;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureHelper = new TouchGestureHelper(context, new TouchGestureListener(this));
        setLongClickable(true);
    }

    public void setOnTapListener(OnTapListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    /** Fits the image into the view and centres it. */
    void resetMatrix() {
        clearAnimation();
        animating = false;
        Drawable d = getDrawable();
        matrix.reset();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            origWidth = origHeight = 0;
            normalizeTranslation();
            return;
        }
        origWidth = d.getIntrinsicWidth();
        origHeight = d.getIntrinsicHeight();
        d.setBounds(0, 0, (int) origWidth, (int) origHeight);
        float scale = getInitScale();
        minScale = scale;
        maxScale = scale * MAX_ZOOM;
        matrix.setScale(scale, scale);
        matrix.postTranslate((getMeasuredWidth() - origWidth * scale) / 2, (getMeasuredHeight() - origHeight * scale) / 2);
        normalizeTranslation();
        invalidate();
    }

    /** Scale at which the whole image fits the view. */
    float getInitScale() {
        if (origWidth <= 0 || origHeight <= 0 || getMeasuredWidth() <= 0 || getMeasuredHeight() <= 0) {
            return 1f;
        }
        return Math.min(getMeasuredWidth() / origWidth, getMeasuredHeight() / origHeight);
    }

    /** Reads translation and scale back from the matrix. */
    void normalizeTranslation() {
        matrix.getValues(values);
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];
        currentScale = values[Matrix.MSCALE_X];
    }

    public float getCurrentScale() {
        normalizeTranslation();
        return currentScale;
    }

    public float getTranslateX() {
        normalizeTranslation();
        return translateX;
    }

    public float getTranslateY() {
        normalizeTranslation();
        return translateY;
    }

    /**
     * The change to add to a translation (moved by delta) so that content of contentSize stays
     * within viewSize: centred when it is smaller, else with no gap at either edge.
     */
    static float computeTranslation(float viewSize, float contentSize, float translation, float delta) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2 - translation;
        }
        float target = translation + delta;
        target = Math.max(viewSize - contentSize, Math.min(0, target));
        return target - translation;
    }

    /** The pinch focus: the view centre on an axis the content does not cover. */
    static float computeFocusPosition(float viewSize, float contentSize, float translation, float focus) {
        return contentSize <= viewSize ? viewSize / 2 : focus;
    }

    /** The pan that follows a moving pinch focus, kept within the edges. */
    static float computeFocusDelta(float viewSize, float contentSize, float translation, float delta) {
        if (contentSize <= viewSize) {
            return 0f;
        }
        return computeTranslation(viewSize, contentSize, translation, delta);
    }

    /** The factor to apply so that currentScale * factor stays within [minScale, maxScale]. */
    static float computeScale(float maxScale, float minScale, float currentScale, float factor) {
        float target = Math.max(minScale, Math.min(maxScale, currentScale * factor));
        return target / currentScale;
    }

    /** True when the image can still move in the direction of a horizontal drag of dx. */
    boolean canPanHorizontally(float dx) {
        normalizeTranslation();
        float width = origWidth * currentScale;
        if (width <= getMeasuredWidth() + 1) {
            return false;
        }
        return dx > 0 ? translateX < -0.5f : translateX > getMeasuredWidth() - width + 0.5f;
    }

    private float downX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(canPanHorizontally(1) || canPanHorizontally(-1));
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || canPanHorizontally(event.getX() - downX));
        }
        gestureHelper.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null || origWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(matrix);
        d.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Animates scale and translation from their current values to the given ones. */
    class ZoomAnimation extends Animation {
        private final float fromScale;
        private final float fromX;
        private final float fromY;
        private final float toScale;
        private final float toX;
        private final float toY;

        ZoomAnimation(float toScale, float toX, float toY) {
            normalizeTranslation();
            this.fromScale = currentScale;
            this.fromX = translateX;
            this.fromY = translateY;
            this.toScale = toScale;
            this.toX = toX;
            this.toY = toY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float scale = fromScale + (toScale - fromScale) * interpolatedTime;
            matrix.setScale(scale, scale);
            matrix.postTranslate(fromX + (toX - fromX) * interpolatedTime, fromY + (toY - fromY) * interpolatedTime);
            if (interpolatedTime >= 1f) {
                animating = false;
            }
            ViewCompat.postInvalidateOnAnimation(TouchImageView.this);
        }
    }

    /** Moves the translation along the scroller's fling. */
    class FlingAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (scroller.computeScrollOffset()) {
                normalizeTranslation();
                matrix.postTranslate(scroller.getCurrX() - translateX, scroller.getCurrY() - translateY);
                ViewCompat.postInvalidateOnAnimation(TouchImageView.this);
            }
        }
    }
}
