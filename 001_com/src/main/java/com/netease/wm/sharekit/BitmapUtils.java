/*
 * Shrinks and encodes bitmaps for sharing, and decodes image files with optional downsampling.
 * compressBitmap repeatedly calls scaleBitmap with a shrinking pixel bound until the bitmap's
 * in-memory byte count fits the given limit, then encodes it as PNG or JPEG. scaleBitmap scales
 * and crops rather than only resizing. decodeSampledBitmap reads the image bounds first, then
 * picks a power-of-two sample size through calculateInSampleSize before decoding the pixels.
 */
package com.netease.wm.sharekit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycle,
                                        int maxBufferByteCount,
                                        boolean keepSizeAspect) {
        byte[] ret = null;
        if (bitmap == null) {
            return null;
        }

        Bitmap scaledBitmap = null;
        // This is the starting bound for the longer side in pixels; each pass that is still over
        // the limit lowers it.
        int maxWidthHeight = 150;
        boolean needStop = false;
        // 逐步缩小尺寸，直到字节数不超过上限
        do {
            if (bitmap.getWidth() <= maxWidthHeight
                    && bitmap.getHeight() <= maxWidthHeight) {
                scaledBitmap = bitmap;
            } else if (keepSizeAspect) {
                // With aspect kept, the longer side gets the bound and the other side is scaled by
                // integer division. For example, 300x200 with bound 150 requests 150x100, so
                // scaleBitmap keeps the whole image without cropping.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    scaledBitmap = scaleBitmap(
                            bitmap,
                            maxWidthHeight,
                            (maxWidthHeight * bitmap.getHeight() / bitmap
                                    .getWidth()));
                } else {
                    scaledBitmap = scaleBitmap(
                            bitmap,
                            (maxWidthHeight * bitmap.getWidth() / bitmap
                                    .getHeight()), maxWidthHeight);
                }
            } else {
                // Without aspect kept a square is requested, which scaleBitmap fills by cropping
                // the longer side.
                scaledBitmap = scaleBitmap(bitmap, maxWidthHeight,
                        maxWidthHeight);
            }

            if (scaledBitmap.getByteCount() > maxBufferByteCount) {
                // Byte count grows with the square of the side length, hence the square root.
                // Example: 150x150 at 4 bytes per pixel is 90000 bytes; with a limit of 32768 the
                // ratio is about 1.657, the bound becomes 90 after the compound assignment
                // truncates to int, and 90x90x4 = 32400 fits on the next pass.
                float ratio = (float) Math.sqrt(scaledBitmap.getByteCount()
                        * 1.0f / maxBufferByteCount);
                // Multiplying by 0.9 still lowers the bound when the float ratio rounds to 1 or
                // below.
                if (ratio <= 1) {
                    maxWidthHeight *= 0.9;
                } else {
                    maxWidthHeight /= ratio;
                }
                needStop = true;

                // Intermediate copies are recycled before the next pass, but the caller's bitmap
                // is left alone here.
                if (scaledBitmap != bitmap) {
                    try {
                        scaledBitmap.recycle();
                    } catch (Exception e) {
                    }
                }
            } else {
                break;
            }
        } while (needStop);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG keeps the alpha channel; JPEG is used otherwise and honours the quality of 75, which
        // PNG ignores.
        if (scaledBitmap.hasAlpha()) {
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 75,
                    baos);
        } else {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75,
                    baos);
        }
        ret = baos.toByteArray();

        try {
            baos.close();
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle();
            }
            // The caller's bitmap is recycled only when the caller asked for it.
            if (recycle) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns null for a null or empty path instead of decoding.
     */
    public static Bitmap decodeBitmapFile(String str) {
        return TextUtils.isEmpty(str) ? null : BitmapFactory.decodeFile(str);
    }

    public static Bitmap decodeSampledBitmap(String path,
                                             int targetWidth, int targetHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the real decode below can use the
        // computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, targetWidth,
                targetHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles the sample size while both halved dimensions still reach the target, so the result
     * is a power of two, and a zero target returns 1. Height is halved first, and width only when
     * height passed. Example: 4000x3000 with target 1000x1000 halves to 1500 and 2000, giving 2,
     * then height 750 falls short and the loop stops.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        if (targetWidth == 0 || targetHeight == 0) {
            return inSampleSize;
        }

        int height = options.outHeight;
        int width = options.outWidth;

        while ((height >>= 1) >= targetHeight
                && (width >>= 1) >= targetWidth) {
            inSampleSize <<= 1;
        }

        return inSampleSize;
    }

    public static boolean isEmptyBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0
                || bitmap.getHeight() == 0;
    }

    /**
     * With both bounds positive, scale is the smaller source-to-target ratio, so one axis fills
     * exactly and the other is cropped. Example: 400x200 to 150x150 gives scale 1.333, a 200x200
     * source region and a 150x150 output. With no positive bound, or a single one equal to the
     * source size, the bitmap itself is returned.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth,
                                     int maxHeight) {

        if (bitmap != null) {
            float scale = 1;
            Matrix matrix = new Matrix();
            if (maxWidth > 0 && maxHeight > 0) {
                scale = Math.min(
                        (float) bitmap.getWidth() / (float) maxWidth,
                        (float) bitmap.getHeight() / (float) maxHeight);
            } else if (maxWidth > 0 && maxWidth != bitmap.getWidth()) {
                scale = bitmap.getWidth() / (float) maxWidth;
            } else if (maxHeight > 0 && maxHeight != bitmap.getHeight()) {
                scale = bitmap.getHeight() / (float) maxHeight;
            } else {
                return bitmap;
            }
            maxWidth = (int) (maxWidth * scale);
            maxHeight = (int) (maxHeight * scale);

            // A non-positive bound, such as maxHeight 0 in the width-only case, stays non-positive
            // after scaling and is replaced by the full source size; this also catches rounding
            // past the source edge.
            if (maxWidth <= 0 || maxWidth > bitmap.getWidth()) {
                maxWidth = bitmap.getWidth();
            }
            if (maxHeight <= 0 || maxHeight > bitmap.getHeight()) {
                maxHeight = bitmap.getHeight();
            }
            matrix.setScale(1 / scale, 1 / scale);

            // The crop is centred horizontally; vertically it is centred on the upper third and
            // clamped to 0. For example, height 200 with a 200-pixel region gives 66 - 100, so 0,
            // and the 400-wide case above starts at x = 100.
            int alignXOffset = (bitmap.getWidth() - maxWidth) >> 1;
            int alignYOffset = (bitmap.getHeight() / 3) - (maxHeight / 2);
            if (alignYOffset < 0) {
                alignYOffset = 0;
            }
            Bitmap croped = null;
            // On OutOfMemoryError the result is null, after a garbage collection is requested.
            try {
                croped = Bitmap.createBitmap(bitmap, alignXOffset,
                        alignYOffset, maxWidth, maxHeight, matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (croped != null) {
                    croped.recycle();
                    croped = null;
                }
                System.gc();

            }
            return croped;
        } else {
            return null;
        }
    }
}
