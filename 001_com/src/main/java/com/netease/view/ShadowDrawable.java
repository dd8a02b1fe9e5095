package com.netease.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap as a rounded rectangle or circle, placed by the image view's scale type,
 * tinted with the shadow tint and moved down by the shadow offset.
 */
public class ShadowDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final RectF drawRect = new RectF();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private float roundRadius;
    private boolean circleShape;
    private float shadowOffset;

    public ShadowDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType == null ? ImageView.ScaleType.FIT_CENTER : scaleType;
        updateShaderMatrix(getBounds());
        invalidateSelf();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidateSelf();
    }

    public void setCircleShape(boolean circleShape) {
        this.circleShape = circleShape;
        invalidateSelf();
    }

    public void setShadowOffset(float shadowOffset) {
        this.shadowOffset = shadowOffset;
        updateShaderMatrix(getBounds());
        invalidateSelf();
    }

    /** Opaque white means no tint. */
    public void setShadowTint(int tint) {
        paint.setColorFilter(tint == 0xffffffff ? null : new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateShaderMatrix(bounds);
    }

    private void updateShaderMatrix(Rect bounds) {
        float w = bounds.width();
        float h = bounds.height() - shadowOffset;
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        shaderMatrix.reset();
        drawRect.set(bounds.left, bounds.top + shadowOffset, bounds.right, bounds.bottom);
        if (bw <= 0 || bh <= 0 || w <= 0 || h <= 0) {
            shader.setLocalMatrix(shaderMatrix);
            return;
        }
        float sx = w / bw;
        float sy = h / bh;
        switch (scaleType) {
            case FIT_XY:
                shaderMatrix.setScale(sx, sy);
                break;
            case CENTER_CROP: {
                float s = Math.max(sx, sy);
                shaderMatrix.setScale(s, s);
                shaderMatrix.postTranslate((w - bw * s) / 2, (h - bh * s) / 2);
                break;
            }
            case CENTER:
                shaderMatrix.setTranslate((w - bw) / 2, (h - bh) / 2);
                drawRect.set(Math.max(bounds.left, bounds.left + (w - bw) / 2), Math.max(bounds.top + shadowOffset, bounds.top + shadowOffset + (h - bh) / 2),
                        Math.min(bounds.right, bounds.left + (w + bw) / 2), Math.min(bounds.bottom, bounds.top + shadowOffset + (h + bh) / 2));
                break;
            default: {
                float s = Math.min(sx, sy);
                if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                    s = Math.min(1f, s);
                }
                float dx = scaleType == ImageView.ScaleType.FIT_START ? 0 : scaleType == ImageView.ScaleType.FIT_END ? w - bw * s : (w - bw * s) / 2;
                float dy = scaleType == ImageView.ScaleType.FIT_START ? 0 : scaleType == ImageView.ScaleType.FIT_END ? h - bh * s : (h - bh * s) / 2;
                shaderMatrix.setScale(s, s);
                shaderMatrix.postTranslate(dx, dy);
                drawRect.set(bounds.left + dx, bounds.top + shadowOffset + dy, bounds.left + dx + bw * s, bounds.top + shadowOffset + dy + bh * s);
                break;
            }
        }
        shaderMatrix.postTranslate(bounds.left, bounds.top + shadowOffset);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (circleShape) {
            float radius = Math.min(drawRect.width(), drawRect.height()) / 2;
            canvas.drawCircle(drawRect.centerX(), drawRect.centerY(), radius, paint);
        } else if (roundRadius > 0) {
            canvas.drawRoundRect(drawRect, roundRadius, roundRadius, paint);
        } else {
            canvas.drawRect(drawRect, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
