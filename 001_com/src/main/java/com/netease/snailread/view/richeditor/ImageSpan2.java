package com.netease.snailread.view.richeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A picture in the rich editor, standing for one placeholder character: drawn at the editor's
 * width (never wider than the picture allows), with the picture's proportions. A picture taken on
 * the phone keeps its local path until it is uploaded and gets its address; a picture of a saved
 * text is loaded from its address.
 */
public class ImageSpan2 extends ReplacementSpan {

    public interface OnImageClickListener {
        void onImageClick();
    }

    public interface OnImageActionListener extends OnImageClickListener {
    }

    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    protected final Context context;
    protected final int editorWidth;
    protected Bitmap bitmap;
    protected String localPath;
    protected String url;
    protected boolean uploaded;
    protected int imageWidth;
    protected int imageHeight;
    protected OnImageClickListener listener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /** A local picture, decoded already. */
    public ImageSpan2(Context context, Bitmap bitmap, String localPath, int editorWidth, boolean uploaded) {
        this.context = context;
        this.bitmap = bitmap;
        this.localPath = localPath;
        this.editorWidth = editorWidth;
        this.uploaded = uploaded;
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }

    /** A picture at an address, of the given size; it shows once loaded. */
    public ImageSpan2(Context context, String url, int imageWidth, int imageHeight, int editorWidth, OnImageClickListener listener) {
        this.context = context;
        this.url = url;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.editorWidth = editorWidth;
        this.listener = listener;
        this.uploaded = true;
        load();
    }

    private void load() {
        if (url == null || context == null) {
            return;
        }
        try {
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    bitmap = resource;
                }
            });
        } catch (RuntimeException e) {
            // loading is left to a later draw of the text
        }
    }

    public void onClick() {
        if (listener != null) {
            listener.onImageClick();
        }
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getFilePath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Lets go of the decoded picture. */
    public void release() {
        if (bitmap != null && localPath != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    /** The drawn size: the editor's width at most, the picture's proportions. */
    public int[] getDrawSize() {
        int w = imageWidth > 0 ? Math.min(imageWidth, editorWidth) : editorWidth;
        int h = imageWidth > 0 && imageHeight > 0 ? Math.round(w * (imageHeight / (float) imageWidth)) : editorWidth / 2;
        return new int[]{Math.max(1, w), Math.max(1, h)};
    }

    @Override
    public int getSize(Paint textPaint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int[] size = getDrawSize();
        if (fm != null) {
            fm.ascent = -size[1];
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return size[0];
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint textPaint) {
        int[] size = getDrawSize();
        RectF dst = new RectF(x, y - size[1], x + size[0], y);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, dst, paint);
        } else {
            paint.setColor(PLACEHOLDER_COLOR);
            canvas.drawRect(dst, paint);
        }
    }
}
