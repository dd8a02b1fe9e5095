/*
 * Tints a loaded bitmap for Glide. Each transform fills a bitmap of the same size in ARGB_8888
 * with the mask color, then draws the source beneath it through a DST_OVER paint. The source
 * therefore shows only as far as the mask color is translucent. The output bitmap comes from
 * Glide's pool when one is free, and it is handed back wrapped for that pool.
 */
package com.netease.snailread.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.ColorInt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class AlphaColorMaskTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;
    private Context context;
    private int maskColor;

    /**
     * One paint is shared by every instance. DST_OVER draws the source behind the pixels already
     * on the canvas, so the mask color must be painted first.
     */
    private static Paint maskPaint = new Paint();

    static {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    public AlphaColorMaskTransformation(Context context, @ColorInt int maskColor) {
        this(context, Glide.get(context).getBitmapPool(), maskColor);
    }

    public AlphaColorMaskTransformation(Context context, BitmapPool bitmapPool, @ColorInt int maskColor) {
        this.bitmapPool = bitmapPool;
        this.context = context.getApplicationContext();
        this.maskColor = maskColor;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // The result keeps the source's own size; outWidth and outHeight are not used.
        Bitmap result = bitmapPool.get(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        canvas.drawColor(maskColor);
        canvas.drawBitmap(source, 0, 0, maskPaint);

        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide keys cached results on this id, so masks with different colors are cached apart.
        return "AlphaColorMaskTransformation(maskColor=" + maskColor + ")";
    }
}
