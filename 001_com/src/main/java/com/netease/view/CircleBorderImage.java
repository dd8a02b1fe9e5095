/*
 * Image view that loads a small picture from a URL and shows it as a circle with an optional ring
 * border. setUrl stores the URL and asks ImageLoader to fetch a sized version, passing along the
 * border settings and a listener bound to this view. setImageBitmap center-crops each bitmap to a
 * square, masks it to a circle and strokes the border inside its edge before handing it to
 * ImageView. isCurrentUrl lets callers check whether a result still matches the last URL set.
 */
package com.netease.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.image.ImageLoader;
import com.netease.snailread.image.callback.SilentGlideCache;
import com.netease.snailread.image.options.ImageOptions;
import com.netease.snailread.url.ImageUrlHelper;

/**
 * 类似头像的用于展示网络小图片的控件
 */
public class CircleBorderImage extends ImageView {
    /**
     * Last value passed to setUrl, read by isCurrentUrl; setUrlWithSize stores the bounded URL
     * here, not the one its caller passed in.
     */
    private String url = null;
    private float borderWidth;// 边框宽度
    @ColorInt
    private int borderColor;// 边框颜色
    /**
     * Stored by setLoadSuccessCallback; nothing in this class reads it.
     */
    SilentGlideCache loadSuccessCallback;

    public CircleBorderImage(Context context) {
        super(context);
        // Each instance gets its own listener bound to itself, so load results go back to this
        // view.
        imageLoadListener = new CircleBorderImageListener(this);
    }

    public CircleBorderImage(Context context, @Nullable AttributeSet attrs) {
        // Border attributes are read by the three-argument constructor, which this delegates to.
        this(context, attrs, 0);
    }

    public CircleBorderImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageLoadListener = new CircleBorderImageListener(this);
        TypedArray typedArray = null;

        try {
            // If reading the attributes throws, the exception is dropped and borderWidth and
            // borderColor stay 0, so no border is drawn.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleBorderImage, defStyle, 0);
            borderWidth = typedArray.getDimension(R.styleable.CircleBorderImage_cbi_borderWidth, 0);
            borderColor = typedArray.getColor(R.styleable.CircleBorderImage_cbi_borderColor, getContext().getResources().getColor(R.color.avatar_border_color));
        } catch (Exception ignore) {
            // ignore exception
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
        // Before the first layout getWidth returns 0, and that is the width passed to toSizedUrl.
        int width = getWidth();
        // An empty or null URL clears the image and starts no load, but the empty value is still
        // stored in url.
        if (TextUtils.isEmpty(url)) {
            setImageBitmap(null);
            return;
        }
        ImageLoader.getInstance().load(new ImageOptions().setUrl(ImageUrlHelper.toSizedUrl(url, width))
                .setImageView(this).setBorder(borderWidth, borderColor)
                .setContext(getContext()).setListener(imageLoadListener).validate());
    }

    public void setUrlWithSize(String url, int width, int height) {
        setUrl(ImageUrlHelper.toBoundedUrl(url, width, height));
    }

    /**
     * Assigned in every constructor before any load can start.
     */
    private SilentGlideCache imageLoadListener;

    @Override
    public void setImageBitmap(@NonNull Bitmap bmp) {
        if (bmp == null) {
            super.setImageBitmap(bmp);
            return;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The output is a square as wide as the shorter side. A 200x100 bitmap gives size 100, and
        // the shift below is (-50, 0), which keeps the middle 100 pixels.
        int size = Math.min(width, height);

        Bitmap output = Bitmap.createBitmap(size, size,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // CLAMP keeps the shader from tiling, so only the translated bitmap fills the circle.
        BitmapShader bitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        if (0 != width || 0 != height) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-(width - size) / 2, -(height - size) / 2);
            bitmapShader.setLocalMatrix(matrix);
        }
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        // The circle fills the whole square, with its center and radius both size / 2.
        float center = size / 2f;
        canvas.drawCircle(center, center, center, paint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setDither(true);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            float radius = size / 2f;
            // The radius is reduced by half the stroke so the ring stays inside the bitmap. For
            // size 100 and border 4, the radius is 48 and the stroke covers 46 to 50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2, borderPaint);
        }
        super.setImageBitmap(output);
    }

    /**
     * An empty argument never matches, even when the stored URL is empty too.
     */
    public boolean isCurrentUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        return url.equals(this.url);
    }

    public void setLoadSuccessCallback(SilentGlideCache successCallback) {
        loadSuccessCallback = successCallback;
    }
}
