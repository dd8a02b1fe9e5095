/*
 * Crops a bitmap to a centered circle for Glide and can stroke a ring along its edge. The side of
 * the square is the shorter source edge. A clamped shader, shifted by half the excess length,
 * paints the circle. The border paint, built once in the constructor, then draws the ring on top.
 */
package com.netease.snailread.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BorderCircleTransformation implements Transformation<Bitmap> {

    private Paint borderPaint;
    private float borderWidth;
    private BitmapPool bitmapPool;

    public BorderCircleTransformation(Context context, float borderWidth, int borderColor) {
        this.bitmapPool = Glide.get(context).getBitmapPool();

        this.borderWidth = borderWidth;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        // Example: a 300x200 source gives size 200, x 50 and y 0. The shader is shifted 50 px
        // left, so the middle 200 columns fill the circle.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap result = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPaint != null && borderWidth > 0) {
            // The stroke is centered on its path, so pulling the radius in by half the width keeps
            // the ring inside the bitmap. With size 200 and width 4, the path radius is 98 and the
            // ring covers radii 96 to 100. A width of 0 skips the ring, but the circle crop still
            // applies.
            canvas.drawCircle(r, r, r - borderWidth / 2, borderPaint);
        }

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        return "BorderCircleTransformation(borderWidth=" + borderWidth + ", borderColor=" + borderPaint.getColor() + ")";
    }
}
