/*
 * Extends ImageView to paint an overlay after its content: a custom drawable, a colored rounded or
 * oval shape, or a flat color fill. In color shadow mode incoming bitmaps are wrapped in a
 * ShadowDrawable that receives the stored scale type, radius, circle flag, offset and tint, while
 * the underlying ImageView is pinned to FIT_XY for the common scale types. Those settings are
 * copied only when an image is wrapped, so later setter calls reach the drawable with the next
 * image. It also derives height from an aspect ratio during measuring and can skip the layout
 * request caused by swapping in an image.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.snailread.R;

/**
 * ImageView that can draw a color or drawable shadow layer over its content
 */

public class ShadowImageView extends ImageView {

    public ShadowImageView(Context context) {
        super(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ShdowImage, defStyle, 0);

        needShadow          = a.getBoolean(R.styleable.ShdowImage_si_needShadow, true);
        hasShadow           = a.getBoolean(R.styleable.ShdowImage_si_hasShadow, false);

        colorShadowEnabled  = a.getBoolean(R.styleable.ShdowImage_si_colorShadowEnabled, false);

        circleShape         = a.getBoolean(R.styleable.ShdowImage_si_circleShape, false);

        roundRadius         = a.getDimension(R.styleable.ShdowImage_si_roundRadius, 5F);
        shadowOffset        = a.getDimension(R.styleable.ShdowImage_si_shadowOffset, 0F);
        shadowTint          = a.getColor(R.styleable.ShdowImage_si_shadowTint, 0xffffffff);
        aspectRatio         = a.getFloat(R.styleable.ShdowImage_si_aspectRatio, -1);

        useCustomDrawable   = a.getBoolean(R.styleable.ShdowImage_si_useCustomDrawable, false);
        customDrawable      = a.getDrawable(R.styleable.ShdowImage_si_customDrawable);

        // Opaque white doubles as "not set", so the 0x7D000000 field default survives unless the
        // attribute holds another color; opaque white itself cannot be chosen this way.
        int color           = a.getColor(R.styleable.ShdowImage_si_shadowColor, 0xffffffff);
        if (color != 0xffffffff) {
            shadowColor = color;
        }

        // Splits the ARGB int for setARGB and drawARGB; the default 0x7D000000 gives alpha 125 and
        // red, green and blue 0. The & 0xff drops the sign bits that >> copies down for alpha.
        this.blueChannel    = (shadowColor >> 0) & 0x000000ff;
        this.greenChannel   = (shadowColor >> 8) & 0x000000ff;
        this.redChannel     = (shadowColor >> 16) & 0x000000ff;
        this.alphaChannel   = (shadowColor >> 24) & 0x000000ff;

        a.recycle();

        // shadowPaint exists only in color shadow mode, which is the only branch of drawShadow
        // that uses it.
        if (colorShadowEnabled) {
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
        }
    }

    public void setNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
    }

    public void setRoundRadius(float radius) {
        roundRadius = radius;
    }

    /**
     * Enables the color shadow
     * @param tint 阴影颜色
     * @param shadowSize 偏移量
     */
    public void setColorShadow(@ColorInt int tint, int shadowSize) {
        // Only images set after this call are wrapped with these values; the current drawable
        // keeps its own settings.
        colorShadowEnabled = true;
        shadowTint  = tint;
        shadowOffset = shadowSize;
        if (shadowPaint == null) {
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
        }
    }

    @Override
    public ScaleType getScaleType() {
        // In color shadow mode the stored shadowScaleType is reported instead of the FIT_XY the
        // base view may hold.
        if (colorShadowEnabled) {
            return shadowScaleType;
        } else {
            return super.getScaleType();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (colorShadowEnabled) {
            if (shadowScaleType != scaleType) {
                shadowScaleType = scaleType;
                // Centering and fitting types are kept in shadowScaleType for the ShadowDrawable,
                // while the base view stretches that drawable to its full bounds with FIT_XY;
                // MATRIX and any other type pass straight through.
                switch (scaleType) {
                    case CENTER:
                    case CENTER_CROP:
                    case CENTER_INSIDE:
                    case FIT_CENTER:
                    case FIT_START:
                    case FIT_END:
                    case FIT_XY:
                        super.setScaleType(ScaleType.FIT_XY);
                        break;
                    default:
                        super.setScaleType(scaleType);
                        break;
                }
                invalidate();
            }
        } else {
            super.setScaleType(scaleType);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestLayout() {

        // The skip covers one request only: the flag is cleared on every call, whether or not the
        // request was dropped.
        if (!this.ignoreLayoutRequest) {
            super.requestLayout();
        }
        this.ignoreLayoutRequest = false;
    }

    /**
     * Compares the sizes of the current and the new Drawable and sets a flag
     * to ignore layout requests during set image calls.
     * Only done below API level 14.
     */
    private void updateLayoutSkipFlag(Drawable d) {

        Drawable current = getDrawable();

        // Only below API 14, and only when an existing drawable is replaced by a different one; a
        // 100x50 image swapped for another 100x50 one sets the flag, a 100x60 one clears it.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) && current != null && d != null
                && current != d) {

            int wFromCurrent = current.getIntrinsicWidth();
            int hFromCurrent = current.getIntrinsicHeight();

            int wFromNew = d.getIntrinsicWidth();
            int hFromNew = d.getIntrinsicHeight();

            ignoreLayoutRequest = (hFromCurrent == hFromNew)
                    && (wFromCurrent == wFromNew);
        }
    }

    public void setImageDrawableSkipLayout(Drawable drawable, boolean ignoreLayout) {
        // Set before the image call so the requestLayout it triggers is the one skipped; below API
        // 14 updateLayoutSkipFlag may overwrite it.
        this.ignoreLayoutRequest = ignoreLayout;
        setImageDrawable(drawable);
    }

    public void setImageBitmapSkipLayout(Bitmap bitmap, boolean ignoreLayout) {
        this.ignoreLayoutRequest = ignoreLayout;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap bypasses wrapping, so clearing the image works in either mode.
        if (bitmap == null) {
            super.setImageBitmap(bitmap);
            return;
        }

        if (colorShadowEnabled) {
            // Each bitmap gets a new ShadowDrawable carrying the current settings.
            shadowDrawable = new ShadowDrawable(bitmap);
            applyShadowSettings();
            super.setImageDrawable(shadowDrawable);
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (colorShadowEnabled) {
            Resources res = getContext().getResources();
            // Loading the drawable here routes resources through setImageDrawable, so bitmap
            // resources get wrapped too.
            Drawable drawable = res.getDrawable(resId);
            setImageDrawable(drawable);
        } else {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        updateLayoutSkipFlag(drawable);

        if (colorShadowEnabled) {
            if (drawable instanceof BitmapDrawable) {
                // Passing the drawable already shown does nothing, so it is not wrapped again.
                if (getDrawable() != drawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap == null) {
                        super.setImageDrawable(drawable);
                        return;
                    }

                    shadowDrawable = new ShadowDrawable(bitmap);
                    applyShadowSettings();
                    super.setImageDrawable(shadowDrawable);
                }
            } else {
                // Non-bitmap drawables are shown as given, with no ShadowDrawable settings
                // applied.
                super.setImageDrawable(drawable);
            }
        } else {
            super.setImageDrawable(drawable);
        }
    }

    private void applyShadowSettings() {
        shadowDrawable.setScaleType(shadowScaleType);
        shadowDrawable.setRoundRadius(roundRadius);
        shadowDrawable.setCircleShape(circleShape);
        shadowDrawable.setShadowOffset(shadowOffset);
        shadowDrawable.setShadowTint(shadowTint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // -1 turns this off; otherwise height comes from the width spec size, so width 300 with
        // ratio 1.5 measures 300 by 450, and the height spec is not consulted.
        if (aspectRatio != -1) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = View.MeasureSpec.getSize(heightMeasureSpec);

            int adaptiveHeight = (int)(aspectRatio * width);

            setMeasuredDimension(width, adaptiveHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A drawing failure is caught; for a UrlImageView showing a recycled bitmap, setIconUrl is
        // called again with its getImageUrl() value, and the overlay is still drawn afterwards.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Drawable d = getDrawable();
            if (d != null && d instanceof BitmapDrawable && this instanceof UrlImageView) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null && bitmap.isRecycled()) {
                    UrlImageView i = (UrlImageView)this;
                    i.setIconUrl(i.getImageUrl());
                }
            }
        }

        // The overlay is painted after the content so it sits on top; both needShadow and
        // hasShadow must be true for anything to appear.
        if (needShadow) {
            drawShadow(canvas);
        }
    }

    protected void drawShadow(Canvas canvas) {
        if (!hasShadow) {
            return;
        }

        // The custom drawable respects padding, whereas the color shapes below span the full
        // measured size.
        if (useCustomDrawable && customDrawable != null) {
            customDrawable.setBounds(
                    getPaddingLeft(),
                    getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom());
            customDrawable.draw(canvas);
        } else {
            if (colorShadowEnabled) {
                shadowPaint.setARGB(alphaChannel, redChannel, greenChannel, blueChannel);

                RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
                if (circleShape) {
                    canvas.drawOval(rectF, shadowPaint);
                } else {
                    canvas.drawRoundRect(rectF, roundRadius, roundRadius, shadowPaint);
                }
            } else {
                // drawARGB fills the canvas's whole current clip with the flat color.
                canvas.drawARGB(alphaChannel, redChannel, greenChannel, blueChannel);
            }
        }
    }

    /**
     * Default overlay color, replaced only by a si_shadowColor attribute other than opaque white.
     */
    private int shadowColor = 0x7D000000;

    private int alphaChannel, blueChannel, greenChannel, redChannel;

    /**
     * needShadow gates the call from onDraw and hasShadow gates drawing inside drawShadow; they
     * default to true and false.
     */
    private boolean needShadow = true;
    private boolean hasShadow = false;

    private boolean colorShadowEnabled = false;
    private int shadowTint;
    private float shadowOffset;

    private Paint shadowPaint;

    /**
     * Filled only by setScaleType while color shadow mode is on, and passed to each new
     * ShadowDrawable.
     */
    private ScaleType shadowScaleType;
    private boolean circleShape = false;
    private float roundRadius = 5;

    /**
     * Protected so subclasses can also arm a one-shot skip of requestLayout.
     */
    protected boolean ignoreLayoutRequest = false;

    /**
     * -1 means measure normally; any other value is height divided by width.
     */
    private float aspectRatio = -1;

    /**
     * The wrapper most recently installed by the color shadow path.
     */
    private ShadowDrawable shadowDrawable;

    private boolean useCustomDrawable = false;
    private Drawable customDrawable;
}
