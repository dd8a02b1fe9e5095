package com.netease.snailread.view.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The picture cropper: the zoomable image under a fixed frame of the asked size (as large as fits
 * the view, centred), square or round, with the outside dimmed. The crop is the part of the
 * picture under the frame, at the asked size, as JPEG.
 */
public class NeteaseCropImageView extends NeteaseZoomableImageView {

    private static final int DIM_COLOR = 0x99000000;
    private static final int JPEG_QUALITY = 90;

    private int cropWidth = 1;
    private int cropHeight = 1;
    private boolean cropRect = true;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NeteaseCropImageView(Context context) {
        super(context);
        initPaints();
    }

    public NeteaseCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        dimPaint.setColor(DIM_COLOR);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2);
    }

    public void setCropSize(int width, int height) {
        this.cropWidth = Math.max(1, width);
        this.cropHeight = Math.max(1, height);
        invalidate();
    }

    /** true: a rectangular frame; false: a round one. */
    public void setIsCropRect(boolean rect) {
        this.cropRect = rect;
        invalidate();
    }

    /** The frame in view coordinates. */
    public RectF getCropFrame() {
        float scale = Math.min(getWidth() / (float) cropWidth, getHeight() / (float) cropHeight);
        float w = cropWidth * scale;
        float h = cropHeight * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF frame = getCropFrame();
        Path hole = new Path();
        if (cropRect) {
            hole.addRect(frame, Path.Direction.CW);
        } else {
            hole.addOval(frame, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(hole, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.restore();
        canvas.drawPath(hole, framePaint);
    }

    /** The frame is the content rect: the picture's smallest scale still covers it. */
    @Override
    protected Rect getContentRect() {
        RectF frame = getCropFrame();
        return new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
    }

    /** The picture under the frame at the crop size, or null without a picture. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled() || getWidth() <= 0) {
            return null;
        }
        RectF frame = getCropFrame();
        Matrix toCrop = new Matrix(getImageViewMatrix());
        toCrop.postTranslate(-frame.left, -frame.top);
        toCrop.postScale(cropWidth / frame.width(), cropHeight / frame.height());
        Bitmap out = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(0xFFFFFFFF);
        canvas.drawBitmap(bitmap, toCrop, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** The crop as JPEG, or null without a picture. */
    public byte[] getCroppedImage() {
        Bitmap cropped = getCroppedBitmap();
        if (cropped == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        cropped.recycle();
        return out.toByteArray();
    }

    public boolean saveToPath(String path) {
        byte[] data = getCroppedImage();
        if (data == null || path == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Lets go of the picture. */
    public void release() {
        recycleImage();
    }
}
