/*
 * Custom view that draws one bitmap through a matrix built as baseMatrix (initial fit) followed by
 * suppMatrix (user zoom and pan), copying the product into imageMatrix, which is the only matrix
 * onDraw uses. The bitmap setters need a non-zero width; before layout they store a task that
 * onLayout replays after recording the view size. zoomTo clamps to minScale/maxScale and then
 * recenters the image so it fills or stays inside the view. Flings and animated zooms run as
 * posted tasks that call back into translate, zoomTo and centerImage. Setting a different bitmap
 * recycles the previous one.
 */
package com.netease.snailread.view.cropimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.netease.snailread.util.ImageUtil;

public class NeteaseZoomableImageView extends View {

    // 当前的变换矩阵, 由baseMatrix和suppMatrix组成
    private Matrix baseMatrix = new Matrix(); // 根据bitmap的尺寸，变换在view中的布局，主要是缩放
    private Matrix suppMatrix = new Matrix(); // 在任何时候根据用户触摸操作，变换bitmap在view中的布局
    /**
     * Scratch matrix that getImageViewMatrix overwrites and returns on each call, so a caller that
     * needs to keep it must copy it before the next call.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * Last matrix pushed through setImageMatrix; onDraw draws the bitmap with this one.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * Shared buffer for getMatrixValue; each call overwrites it.
     */
    private float[] matrixValues = new float[9];

    protected ViewPager viewPager;
    protected Bitmap bitmap;

    /**
     * Stays -1 until onLayout stores the real size; computeMinScale, computeMaxScale, getFitScale
     * and fitToScreen read these fields rather than getWidth()/getHeight().
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Lower bound for zoomTo and fitToView, computed in setBitmap from the content rect.
     */
    private float minScale;
    private float maxScale;

    protected ImageGestureListener gestureListener;

    private Paint paint;

    public NeteaseZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public NeteaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // 初始化画笔和屏幕方向
    @SuppressLint("NewApi")
    protected void init(Context context) {
        // onDraw uses this filtering, dithering paint only on the software-layer path, and at most
        // once per 250 ms.
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        // Orientation is read once here; fitToScreen picks its fit rule from this flag, and
        // nothing in this class refreshes it.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }

        invalidateTask = new PostInvalidateTask(this);
    }

    public void setImageGestureListener(ImageGestureListener listener) {
        gestureListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /**
     * Recycles and drops the bitmap without resetting the matrices; onDraw skips drawing while
     * bitmap is null.
     */
    public void recycleImage() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is recorded before the pending task runs because setBitmap and its scale
        // helpers read viewWidth/viewHeight.
        viewWidth = right - left;
        viewHeight = bottom - top;
        Runnable r = pendingLayoutTask;
        if (r != null) {
            // The field is cleared before run, so if the task stores a new pending task because
            // the width is still zero, that new task is kept.
            pendingLayoutTask = null;
            r.run();
        }
    }

    // 变换操作
    protected static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }

    public void setImageMatrix(Matrix matrix) {
        // An identity matrix is treated as null, so the identity check below decides whether
        // anything changed.
        if (null != matrix && matrix.isIdentity()) {
            matrix = null;
        }
        // Copies and invalidates only when the new matrix differs from the current one, which
        // avoids redundant redraws.
        if (null == matrix && !this.imageMatrix.isIdentity() || null != matrix && !this.imageMatrix.equals(matrix)) {
            this.imageMatrix.set(matrix);
            this.invalidate();
        }
    }

    // 设置bitmap，并进行变换操作
    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, true);
    }

    @SuppressLint("NewApi")
    public void setBitmap(Bitmap bitmap, boolean fit) {
        // A bitmap larger than the size ImageUtil.getMaxTextureSize reports, in either dimension,
        // cannot be uploaded as one GPU texture, so it gets a software layer. Other bitmaps get a
        // hardware layer, which also selects the unfiltered branch in onDraw.
        if (Build.VERSION.SDK_INT >= 14) {
            if (null != bitmap && (bitmap.getHeight() > ImageUtil.getMaxTextureSize() || bitmap.getWidth() > ImageUtil.getMaxTextureSize())) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        // view尚未布局，等onLayout后再继续
        if (getWidth() <= 0) {
            // Only the latest call survives; an earlier pending task is replaced.
            pendingLayoutTask = new SetBitmapTask(this, bitmap, fit);
        } else {
            // 开始计算新bitmap需要的transform
            Bitmap previous = this.bitmap;
            if (null != bitmap) {
                this.bitmap = bitmap;
                // minScale must be computed before fitToView, which raises the base scale to at
                // least minScale.
                this.minScale = computeMinScale();

                this.fitToView(bitmap, this.baseMatrix);
            } else {
                this.baseMatrix.reset();
                this.bitmap = bitmap;
            }

            // The view owns the bitmaps it is given: the old one is recycled unless the same
            // object is being set again.
            if (null != previous && previous != this.bitmap && !previous.isRecycled()) {
                previous.recycle();
            }
            // User zoom and pan are discarded, so the new image starts from its base fit.
            this.suppMatrix.reset();
            this.setImageMatrix(this.getImageViewMatrix());
            // maxScale depends on the new bitmap, so it is recomputed on each set.
            this.maxScale = computeMaxScale();

            if (fit) {
                fitToScreen();
            }
        }
    }

    /**
     * Like setBitmap, but fits the bitmap to cover rect, centered in the whole view. It keeps the
     * existing layer type and minScale and never calls fitToScreen.
     */
    public void setBitmapWithRect(Bitmap bitmap, Rect rect) {
        // view尚未布局，等onLayout后再继续
        if (getWidth() <= 0) {
            // The rect passed now is dropped; the deferred task reads getContentRect when it runs.
            pendingLayoutTask = new SetBitmapInRectTask(this, bitmap);
        } else {
            // 开始计算新bitmap需要的transform
            Bitmap previous = this.bitmap;
            if (null != bitmap) {
                fitToRect(bitmap, this.baseMatrix, rect);
                this.bitmap = bitmap;

            } else {
                this.baseMatrix.reset();
                this.bitmap = bitmap;
            }

            if (null != previous && previous != this.bitmap && !previous.isRecycled()) {
                previous.recycle();
            }
            this.suppMatrix.reset();
            this.setImageMatrix(this.getImageViewMatrix());
            this.maxScale = computeMaxScale();
        }
    }

    /**
     * Center the image in the view. limit the image in the view's bounds.
     *
     * @param verticalCenter   verticalCenter
     * @param horizontalCenter horizontalCenter
     * @param animate          animate
     */
    protected void centerImage(boolean verticalCenter, boolean horizontalCenter, boolean animate) {
        if (bitmap == null) {
            return;
        }

        float deltaX = 0, deltaY = 0;
        // Maps both corners through base then supp to get the image's on-screen bounds.
        final Matrix m = getImageViewMatrix();
        float[] topLeft = new float[]{0, 0};
        float[] bottomRight = new float[]{bitmap.getWidth(), bitmap.getHeight()};

        mapPoints(m, topLeft);
        mapPoints(m, bottomRight);

        float height = bottomRight[1] - topLeft[1];
        float width = bottomRight[0] - topLeft[0];

        // An image shorter than the view is centered; otherwise any gap at the top or bottom edge
        // is closed. E.g. view height 1500, shown height 800 with its top at 100: deltaY =
        // (1500-800)/2 - 100 = 250.
        if (verticalCenter) {
            final int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - topLeft[1];
            } else if (topLeft[1] > 0) {
                deltaY = -topLeft[1];
            } else if (bottomRight[1] < viewHeight) {
                deltaY = getHeight() - bottomRight[1];
            }
        }
        // The same rule applies horizontally: narrow images are centered, and wide ones are pulled
        // so no gap remains on the left or right.
        if (horizontalCenter) {
            final int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - topLeft[0];
            } else if (topLeft[0] > 0) {
                deltaX = -topLeft[0];
            } else if (bottomRight[0] < viewWidth) {
                deltaX = viewWidth - bottomRight[0];
            }
        }

        this.translate(deltaX, deltaY);

        // The matrix has already moved; the TranslateAnimation starts at -delta so the view
        // appears to slide from the old spot to the new one over 250 ms.
        if (animate) {
            // 设置移动的动画
            Animation animation = new TranslateAnimation(-deltaX, 0, -deltaY, 0);
            animation.setStartTime(SystemClock.elapsedRealtime());
            animation.setDuration(250);
            setAnimation(animation);
        }

        this.setImageMatrix(this.getImageViewMatrix());
    }

    // 获取matrix中指定位置的参数值
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        // whichValue is a Matrix index such as Matrix.MSCALE_X or Matrix.MTRANS_X.
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    // 获取当前的Scale比例
    protected float getMatrixScale(Matrix matrix) {
        // Reads MSCALE_X only; with no bitmap it reports 1.
        float scale = 1.0f;
        if (null != bitmap) {
            scale = getMatrixValue(matrix, Matrix.MSCALE_X);

        }
        return scale;

    }

    /**
     * Returns the user zoom held in suppMatrix, not the total on-screen scale, which also includes
     * baseMatrix.
     */
    public float getScale() {
        return this.getMatrixScale(suppMatrix);
    }


    /**
     * Builds a fit-inside base transform, centered in the view, that never enlarges past 1 unless
     * minScale demands it. E.g. bitmap 2000x1000 in a 1000x1500 view: widthScale 0.5, heightScale
     * min(1.5, 1) = 1, so scale is 0.5 and the offset is (0, 500).
     */
    private void fitToView(Bitmap bitmap, Matrix baseMatrix) {
        float viewWidth = (float) getWidth();
        float viewHeight = (float) getHeight();
        baseMatrix.reset();
        float widthScale = Math.min(viewWidth / (float) bitmap.getWidth(), 1.0f);
        float heightScale = Math.min(viewHeight / (float) bitmap.getHeight(), 1.0f);
        float scale = widthScale > heightScale ? heightScale : widthScale;

        if (scale < minScale) {
            scale = minScale;
        }
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - ((float) bitmap.getWidth() * scale)) / 2.0F, (viewHeight - ((float) bitmap.getHeight() * scale)) / 2.0F);
    }

    /**
     * Uses the larger ratio so the bitmap covers the rect, then centers it in the view rather than
     * in the rect. E.g. rect 600x600 and bitmap 1200x800: the ratios are 0.5 and 0.75, so scale is
     * 0.75 and the image shows at 900x600. A null rect leaves baseMatrix unchanged.
     */
    private void fitToRect(Bitmap bitmap, Matrix baseMatrix, Rect rect) {
        if (null != rect) {
            float viewWidth = (float) (rect.right - rect.left);
            float viewHeight = (float) (rect.bottom - rect.top);
            baseMatrix.reset();
            float widthScale = viewWidth / (float) bitmap.getWidth();
            float heightScale = viewHeight / (float) bitmap.getHeight();
            float scale = widthScale > heightScale ? widthScale : heightScale;
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((this.getWidth() - ((float) bitmap.getWidth() * scale)) / 2F, (this.getHeight() - ((float) bitmap.getHeight() * scale)) / 2F);
        }
    }

    /**
     * Base is applied first and supp second, so user zoom and pan act in view coordinates on top
     * of the fit.
     */
    protected Matrix getImageViewMatrix() {
        drawMatrix.set(this.baseMatrix);
        drawMatrix.postConcat(this.suppMatrix);
        return drawMatrix;
    }

    /**
     * Allows zooming until the bitmap reaches three times its view-relative size on its larger
     * axis, and never less than 1. E.g. bitmap 2000x1000 in a 1000x1500 view: max(6, 2) = 6.
     */
    protected float computeMaxScale() {
        return null != bitmap ? Math.max(3.0F * ((float) bitmap.getWidth() / (float) viewWidth), 3.0f * ((float) bitmap.getHeight() / (float) viewHeight)) < 1.0F ?
                1.0F : Math.max(3.0F * ((float) bitmap.getWidth() / (float) viewWidth), 3.0f * ((float) bitmap.getHeight() / (float) viewHeight)) : 1.0F;
    }

    /**
     * computeMinScale dereferences this rect, so it must be non-null whenever a bitmap is set
     * through setBitmap; SetBitmapInRectTask also passes it to setBitmapWithRect.
     */
    protected Rect getContentRect() {
        return null;
    }

    /**
     * Starts from the fit-inside scale and enlarges it so the scaled bitmap covers the content
     * rect on both axes. E.g. view 1000x1000 and bitmap 2000x1000: a fit of 0.5 gives 1000x500.
     * With an 800x800 rect the width already covers but the height falls short, so minScale =
     * 0.5*800/500 = 0.8. When a side exactly matches the rect, none of the branches applies.
     */
    protected float computeMinScale() {
        if (null == bitmap) {
            return 1.0f;
        } else {
            float minScale = Math.min((float) viewWidth / (float) bitmap.getWidth(), (float) viewHeight / (float) bitmap.getHeight());
            float bitmapWidth = bitmap.getWidth() * minScale;
            float bitmapHeight = bitmap.getHeight() * minScale;
            Rect rect = this.getContentRect();
            if (bitmapWidth < rect.width() && bitmapHeight > rect.height()) {
                // 横向
                minScale = minScale * rect.width() / bitmapWidth;
            } else if (bitmapWidth > rect.width() && bitmapHeight < rect.height()) {
                // 纵向
                minScale = minScale * rect.height() / bitmapHeight;
            } else if (bitmapWidth < rect.width() && bitmapHeight < rect.height()) {
                // 横纵向都缩小
                minScale *= Math.max(rect.width() / bitmapWidth, rect.height() / bitmapHeight);
            }
            return minScale;
        }
    }

    /**
     * Fit-inside ratio, but never below 1: a 500x500 bitmap in a 1000x1500 view gives 2, while a
     * 2000x2000 one gives 1.
     */
    public float getFitScale() {
        return null != bitmap ? Math.max(Math.min((float) viewWidth / (float) bitmap.getWidth(), (float) viewHeight / (float) bitmap.getHeight()), 1.0f) : 1.0f;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Clamps to [minScale, maxScale]; if minScale exceeds maxScale, minScale wins because it is
     * checked last.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        // 对外不允许小于minScale 对外不允许大于maxScale

        if (scale > maxScale) {
            scale = maxScale;
        }

        if (scale < minScale) {
            scale = minScale;
        }

        float oldScale = getScale();
        // Turns the absolute target into a relative factor about (centerX, centerY), a point that
        // stays fixed on screen. E.g. a current scale of 1.5 and a target of 3 give postScale(2,
        // 2).
        float deltaScale = scale / oldScale;
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);

        this.setImageMatrix(getImageViewMatrix());

        // Zooming out can open gaps at the edges; recentering closes them without animation.
        centerImage(true, true, false);
    }

    /**
     * duration is in milliseconds and the scale changes linearly. E.g. going from 1 to 3 over 200
     * ms gives 0.01 per ms.
     */
    protected void zoomToAnimated(float scale, float centerX, float centerY, float duration) {
        float incrementPerMs = (scale - getScale()) / duration;
        float oldScale = getScale();
        long startTime = System.currentTimeMillis();

        post(new ScaleAnimTask(this, duration, startTime, oldScale, incrementPerMs, centerX, centerY));
    }

    private boolean landscape = false;

    /**
     * Very wide images (width/height > 5) fill the view height. Very tall ones (height/width > 5),
     * or in landscape those taller than 2:1, fill the view width. All others zoom about the center
     * to getFitScale.
     */
    public void fitToScreen() {
        if (bitmap != null) {
            float scale1 = (float) viewWidth / (float) bitmap.getWidth();
            float scale2 = (float) viewHeight / (float) bitmap.getHeight();
            if (((float) bitmap.getWidth()) / (float) bitmap.getHeight() > 5) {
                //do nothing;
            } else {
                if (((float) bitmap.getHeight()) / (float) bitmap.getWidth() > 5) {
                    scale2 = scale1;
                } else {

                    if (!landscape) {
                        float scale = this.getFitScale();
                        this.zoomToCenter(scale);
                        return;
                    } else if (((float) bitmap.getHeight()) / (float) bitmap.getWidth() > 2) {
                        scale2 = scale1;
                    } else {
                        float scale = this.getFitScale();
                        this.zoomToCenter(scale);
                        return;
                    }
                }
            }

            // baseMatrix is cleared and suppMatrix is scaled about the origin so its scale becomes
            // scale2, pinning the image top-left. E.g. bitmap 500x3000 in a 1000x1500 view:
            // height/width is 6 > 5, so scale2 = scale1 = 2 and the image is 1000 wide from the
            // top.
            float fitScreenScale = scale2 / getScale();
            baseMatrix.reset();
            suppMatrix.postScale(fitScreenScale, fitScreenScale, 0, 0);
            this.setImageMatrix(this.getImageViewMatrix());
        }
    }

    public void zoomToCenter(float scale) {
        this.zoomTo(scale, this.getWidth() / 2F, this.getHeight() / 2F);
    }

    /**
     * Moves the image by adding to suppMatrix; callers push the result to the screen via
     * setImageMatrix or centerImage.
     */
    protected boolean translate(float dx, float dy) {
        return this.suppMatrix.postTranslate(dx, dy);
    }

    /**
     * flinging records whether the task was queued, and it stays true while ScrollAnimTask reposts
     * itself.
     */
    protected void startFling(float endX, float endY, float duration) {
        long startTime = System.currentTimeMillis();
        this.flingTask = new ScrollAnimTask(this, duration, startTime, endX, endY);
        flinging = this.post(this.flingTask);
    }

    /**
     * onFlingEnd fires only if a fling was running, so repeated calls report the end once.
     */
    protected void stopFling() {
        this.removeCallbacks(flingTask);
        if (flinging) {
            flinging = false;
            onFlingEnd();
        }
    }

    protected boolean isFlinging() {
        return flinging;
    }

    // 三次缓出曲线
    final float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    /**
     * Hook called by stopFling when a running fling stops; empty here.
     */
    protected void onFlingEnd() {

    }

    /**
     * Time of the last filtered software draw, used to throttle the filtered paint.
     */
    private double lastDrawTime = 0;

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // A hardware layer draws without the paint.
            if (Build.VERSION.SDK_INT >= 14 && getLayerType() == LAYER_TYPE_HARDWARE) {
                canvas.drawBitmap(bitmap, imageMatrix, null);
            } else {
                // In software the filtered paint is used at most every 250 ms. Faster frames draw
                // unfiltered and schedule a redraw 250 ms later, so the image ends filtered once
                // motion stops. Removing the pending task first keeps only one queued.
                if (System.currentTimeMillis() - lastDrawTime > 250) {
                    canvas.drawBitmap(bitmap, imageMatrix, paint);
                    lastDrawTime = System.currentTimeMillis();
                } else {
                    canvas.drawBitmap(bitmap, imageMatrix, null);
                    this.removeCallbacks(invalidateTask);
                    this.postDelayed(invalidateTask, 250);
                }
            }
        }
    }


    /**
     * Reports whether the image sits against an edge in the drag direction: either its left edge
     * is at 0 with distanceX <= 0, or the view width minus the left offset equals the scaled width
     * with distanceX >= 0. It reads drawMatrix, the last combined matrix getImageViewMatrix built.
     */
    protected boolean isScrollOver(float distanceX) {
        try {
            if (drawMatrix == null) {
                return false;
            }
            float left = getMatrixValue(drawMatrix, Matrix.MTRANS_X);
            float right = getWidth() - left;

            if ((left == 0 && distanceX <= 0) || (right == bitmap.getWidth() * getMatrixValue(drawMatrix, Matrix.MSCALE_X) && distanceX >= 0)) {
                System.out.println("ScrollOver");
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.v("Robin", "isScrollOver");
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A setBitmap or setBitmapWithRect call stored before layout, which onLayout runs once.
     */
    private Runnable pendingLayoutTask = null;
    private Runnable invalidateTask = null;
    private Runnable flingTask = null;
    /**
     * Public so that ScrollAnimTask can update it from its reposting loop.
     */
    public boolean flinging = false;

}
