package com.netease.snailread.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Pictures picked by the user, loaded for the editors and the viewer; see ImageUtil.
 */
public class BitmapUtil extends ImageUtil {

    /** Turns the decoded picture the way its EXIF data says it was taken. */
    public static Bitmap adjustBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int rotation = readExifRotation(path);
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Loads the picture turned upright and scaled to width (keeping its shape) when height is not
     * positive, or to width x height. null when it cannot be read.
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        Bitmap b = adjustBitmap(path, decodeBounded(path, width, height));
        if (b == null || width <= 0 || (b.getWidth() == width && (height <= 0 || b.getHeight() == height))) {
            return b;
        }
        int h = height > 0 ? height : Math.max(1, Math.round(b.getHeight() * (width / (float) b.getWidth())));
        Bitmap scaled = Bitmap.createScaledBitmap(b, width, h, true);
        if (scaled != b) {
            b.recycle();
        }
        return scaled;
    }

    public static Bitmap loadBitmap(String path) {
        return decodeSafely(path);
    }
}
