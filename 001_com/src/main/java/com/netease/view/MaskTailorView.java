/*
 * Image view that cuts its own drawable to the shape of a mask bitmap. onDraw draws the image into
 * an offscreen layer, draws the mask over it with a DST_IN transfer mode, and then restores the
 * layer onto the canvas. Only the image pixels under opaque mask pixels survive. The mask and how
 * it is fitted come from XML attributes, and the size cached in onSizeChanged drives both the
 * image bounds and the mask placement.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.netease.snailread.R;

/**
 * 自定义ImageView，为其他drawable设置外形
 */
public class MaskTailorView extends AppCompatImageView {
    /**
     * Only a BitmapDrawable mask is used; any other type, or no mask at all, leaves the image
     * drawn unmasked.
     */
    private Drawable maskDrawable;
    /**
     * 0 fits the mask to the view width, top aligned; 1 stretches it over the whole view; any
     * other value draws no mask.
     */
    private int tailorMode = 0;

    private int viewWidth;
    private int viewHeight;

    private Paint paint;
    private Xfermode xfermode;

    public MaskTailorView(Context context) {
        this(context, null);
    }

    public MaskTailorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskTailorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    /**
     *  读取相关的属性
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = null;

        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MaskTailorView);
        }

        if (typedArray != null) {
            try {
                maskDrawable = typedArray.getDrawable(R.styleable.MaskTailorView_mtv_maskDrawable);
                tailorMode = typedArray.getInteger(R.styleable.MaskTailorView_mtv_tailorMode, 0);
            } catch (Exception ignore) {

            }finally {
                typedArray.recycle();
                typedArray = null;
            }
        }

        // Set up whatever the attributes hold, so onDraw has a paint even when no attributes were
        // given or reading them threw.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a non-zero size has been reported, since the layer and all bounds
        // are computed from it.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (getDrawable() == null) {
            return;
        }

        // The offscreen layer limits DST_IN to the image just drawn; without it, the mask would
        // also cut away whatever lies behind the view.
        final int sc = canvas.saveLayer(0, 0, viewWidth, viewHeight, paint, Canvas.ALL_SAVE_FLAG);

        // 先画图片
        drawImage(canvas);

        // 再画遮罩
        paint.setXfermode(xfermode);
        drawMask(canvas);
        // Cleared because the same paint composites the layer in the next saveLayer, where it must
        // draw normally.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    private void drawImage(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int drawWidth = drawable.getIntrinsicWidth();
            int drawHeight = drawable.getIntrinsicHeight();

            // Scales to the view width and keeps the aspect ratio. For example, a view 300 wide
            // with a 150x100 drawable gives scale 2.0 and bounds 0,0,300,200, so a tall result
            // runs past the bottom.
            if (getScaleType() == ScaleType.FIT_START) {        // 上端对齐，左右拉伸
                float scale = viewWidth * 1.0f / drawWidth;
                int left = (viewWidth - (int) (drawWidth * scale)) / 2;
                int right = ((int) (drawWidth * scale) + viewWidth) / 2;
                drawable.setBounds(left, 0, right, (int) (drawHeight * scale));

            } else if (getScaleType() == ScaleType.FIT_XY) {  // 填满整个控件

                drawable.setBounds(0, 0, viewWidth, viewHeight);

            } else if (getScaleType() == ScaleType.CENTER_CROP) {   // 在控件中展示一块，按需求拉伸

                // Uses the larger ratio so the drawable covers the view, then centers the
                // overflow. For example, a 300x200 view with a 100x100 drawable gives scale 3,
                // size 300x300 and bounds 0,-50,300,250.
                float scale = Math.max(viewWidth * 1.0f / drawWidth, viewHeight * 1.0f / drawHeight);
                int left = 0 - ((int) (drawWidth * scale) - viewWidth) / 2;
                int right = ((int) (drawWidth * scale) + viewWidth) / 2;
                int top = 0 - ((int) (drawHeight * scale) - viewHeight) / 2;
                int bottom = ((int) (drawHeight * scale) + viewHeight) / 2;

                drawable.setBounds(left, top, right, bottom);
            }

            // For other scale types, the drawable keeps the bounds it already had.
            drawable.draw(canvas);
        }

    }

    private void drawMask(Canvas canvas) {
        if (maskDrawable instanceof BitmapDrawable) {
            Bitmap maskBitmap = ((BitmapDrawable) maskDrawable).getBitmap();
            int bitmapWidth = maskDrawable.getIntrinsicWidth();
            int bitmapHeight = maskDrawable.getIntrinsicHeight();

            Rect srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

            // Same width-fit arithmetic as FIT_START in drawImage, so the mask lines up with an
            // image drawn that way.
            if (tailorMode == 0) {
                float scale = viewWidth * 1.0f / bitmapWidth;
                int left = (viewWidth - (int) (bitmapWidth * scale)) / 2;
                int right = ((int) (bitmapWidth * scale) + viewWidth) / 2;
                Rect dstRect = new Rect(left, 0, right, (int) (bitmapHeight * scale));
                canvas.drawBitmap(maskBitmap, srcRect, dstRect, paint);

            } else if (tailorMode == 1) {
                Rect dstRect = new Rect(0, 0, viewWidth, viewHeight);
                canvas.drawBitmap(maskBitmap, srcRect, dstRect, paint);
            }
        }
    }
}
