/*
 * Decodes, scales, crops, rotates and compresses Android bitmaps, and turns a local picture into a
 * JPEG file ready for upload. The decode paths first read only the image bounds, derive an
 * inSampleSize from the requested limits, then decode; decodeWithOrientation also rotates by the
 * EXIF angle. The upload path runs loadForUpload (decodeWithOrientation), then downscale to 960 or
 * 640 pixels wide, then compressToSize with a 1 MiB target, then saveJpeg into an upload folder
 * under the cache directory. Several methods catch OutOfMemoryError, recycle partial bitmaps,
 * sometimes clear BitmapCache memory and request GC, and return null instead of throwing. The only
 * shared state is the cached maximum texture size.
 */
package com.netease.snailread.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.text.TextUtils;

import com.netease.cache.CacheEntry;
import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.common.StringUtil;
import com.netease.http.cache.CacheManager;
import com.netease.imagecache.BitmapCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {
    /**
     * Zero means not yet queried; getMaxTextureSize fills it on first use.
     */
    private static int maxTextureSize = 0;
    
    /**
     * Returns null when decoding fails or memory runs out. A file that BitmapFactory cannot decode
     * (a null result) is deleted, so a later call on the same path finds no file.
     */
    public static Bitmap decodeFile(String filePath) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeFile(filePath);
            if (b == null) {
                File f = new File(filePath);
                f.delete();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (b != null) {
                b.recycle();
                b = null;
            }
            System.gc();
        }

        return b;
    }
    
    /**
     * decode with sample size, and scale to the given size
     * 
     * @param width 0 means disable scaleDown
     * @param height 0 means disable scaleDown
     */
    public static Bitmap decodeSampled(String filePath, int width, int height,
            int sampleSize) {
        // Decodes at the given sample size, where values below 1 become 1. Only when both width
        // and height are positive is the result passed to scaleDown. The decoded copy is then
        // recycled if scaleDown returned a different object.
        Bitmap result = null;

        if (filePath != null) {
            Bitmap b = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
                b = BitmapFactory.decodeFile(filePath, options);

                if (width > 0 && height > 0) {
                    result = scaleDown(b, width, height);
                    // The identity check keeps the bitmap about to be returned from being recycled
                    // when scaleDown hands back its input.
                    if (b != null && result != b) {
                        b.recycle();
                    }
                } else {
                    result = b;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (b != null) {
                    b.recycle();
                }
                b = null;
                System.gc();
            }
        }

        return result;
    }
    
    /**
     * Reads only the bounds first, then decodes with inSampleSize set to the smaller of the two
     * width and height ratios, truncated to an int. For a 4000x3000 file with limits 1000x1000 the
     * ratios are 4 and 3, giving sample size 3. A non-positive limit leaves its ratio at
     * Short.MAX_VALUE, so the other limit decides. Returns null for a null or missing path, or
     * when decoding runs out of memory.
     */
    public static Bitmap decodeBounded(String filePath, int maxWidth, int maxHeight) {
        Bitmap result = null;
        if (filePath != null && new File(filePath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            result = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;

            float ratio_w = Short.MAX_VALUE;
            float ratio_h = Short.MAX_VALUE;
            if (maxWidth > 0) {
                ratio_w = options.outWidth / (float) maxWidth;
            }

            if (maxHeight > 0) {
                ratio_h = options.outHeight / (float) maxHeight;
            }

            options.inSampleSize = 1;
            float f = ratio_w > ratio_h ? ratio_h : ratio_w;
            options.inSampleSize = (int) f;

            try {
                result = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (result != null) {
                    result.recycle();
                }
                result = null;
                options.requestCancelDecode();
                System.gc();
            }
        }
        return result;
    }
    
    /**
     * Maps the EXIF orientation tag to an angle of 0, 90, 180 or 270. Mirrored orientations, a
     * missing tag and read errors all give 0.
     */
    public static int readExifRotation(String path) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // We only ever read rotation from the EXIF, not size
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }
    
    /**
     * Decodes the file sampled toward width x height. When the EXIF angle is nonzero it returns a
     * rotated copy, so the picture appears upright.
     */
    public static Bitmap decodeWithOrientation(String path, int width, int height) {
        Bitmap b = null;
        if (path != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int rotation = readExifRotation(path);
            options.inJustDecodeBounds = true;

            Bitmap src = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;

            boolean doRotate = rotation != 0;
            // For quarter turns the requested box is swapped so it is compared against the file's
            // unrotated dimensions. For example, a 4000x3000 file tagged 90 degrees with a
            // 960x2880 request is measured against 2880x960, giving ratios 1.39 and 3.125.
            if (rotation == 90 || rotation == 270) {
                int t = width;
                width = height;
                height = t;
            }

            float ratio_w = 0.0f;
            float ratio_h = 0.0f;

            if (width > 0) {
                ratio_w = options.outWidth / (float) width;
            }

            if (height > 0) {
                ratio_h = options.outHeight / (float) height;
            }

            options.inSampleSize = 1;

            // Samples down by the larger ratio, truncated, only if either ratio exceeds 1; the
            // example above gives inSampleSize 3. A non-positive size leaves its ratio at 0 and
            // never triggers sampling.
            if (ratio_w > 1.0 || ratio_h > 1.0) {
                float f = ratio_w > ratio_h ? ratio_w : ratio_h;
                options.inSampleSize = (int) f;
            }

            try {
                src = BitmapFactory.decodeFile(path, options);
                if (doRotate) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    b = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                    return b;
                }
            } catch (OutOfMemoryError e) {
                BitmapCache.getInstance().clearMemory();
                e.printStackTrace();
                if (src != null && !src.isRecycled()) {
                    src.recycle();
                    src = null;
                }
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
                options.requestCancelDecode();
                System.gc();
            } finally {
                // the unrotated source is not returned when rotating
                if (doRotate) {
                    // This also runs after the rotated copy is returned from inside the try, so
                    // only the rotated bitmap stays alive.
                    try {
                        if (src != null && !src.isRecycled()) {
                            src.recycle();
                            src = null;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Without rotation the sampled decode itself is the result.
            b = src;
        }

        return b;
    }
    
    /**
     * Scales and crops to the width x height aspect. ratio is the smaller of the source-to-target
     * ratios, so the crop region fills the target in both directions. The crop is centered
     * horizontally, and its center sits at one third of the source height, clamped to the top.
     * Example: a 1000x2000 source cropped to 100x100 gives ratio 10 and a 1000x1000 crop at y=166,
     * scaled by 0.1 to 100x100.
     */
    public static Bitmap scaleAndCrop(Bitmap bitmap, int width, int height) {
        Bitmap result = null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            float ratio = 1.0f;
            if (width > 0 && height > 0) {
                float ratio_w = bitmap.getWidth() / (float) width;
                float ratio_h = bitmap.getHeight() / (float) height;
                if (ratio_w < ratio_h) {
                    ratio = ratio_w;
                } else {
                    ratio = ratio_h;
                }
            } else if (width > 0 && width != bitmap.getWidth()) {
                ratio = bitmap.getWidth() / (float) width;
            } else if (height > 0 && height != bitmap.getHeight()) {
                ratio = bitmap.getHeight() / (float) height;
            } else {
                return bitmap;
            }

            int w = (int) (width * ratio);
            int h = (int) (height * ratio);
            // Clamping keeps the crop rectangle inside the source, which also keeps offset_x
            // non-negative.
            if (w <= 0 || w > bitmap.getWidth())
                w = bitmap.getWidth();
            if (h <= 0 || h > bitmap.getHeight())
                h = bitmap.getHeight();

            float f = 1.0f / ratio;
            matrix.setScale(f, f);

            int offset_x = (bitmap.getWidth() - w) >> 1;
            int offset_y = bitmap.getHeight() / 3 - h / 2;
            if (offset_y < 0) {
                offset_y = 0;
            }

            try {
                result = Bitmap.createBitmap(bitmap, offset_x, offset_y, w, h, matrix, true);
            } catch (OutOfMemoryError e) {
                BitmapCache.getInstance().clearMemory();
                e.printStackTrace();
                if (result != null) {
                    result.recycle();
                    result = null;
                }
                System.gc();
            }
        }

        return result;
    }
    
    /**
     * Scales by width alone: the scale is width divided by the source width. The crop, taken from
     * the top-left, is width x height expressed in source pixels, with height capped at (or
     * defaulting to) the full source height. Example: a 2000x3000 source with a 500x500 target
     * gives scale 0.25 and a 2000x2000 crop, producing 500x500. A non-positive width returns the
     * input unchanged, and a width above the source width enlarges.
     */
    public static Bitmap scaleDown(Bitmap origin, int width, int height) {
        Bitmap newBitmap = null;

        if (origin != null) {
            Matrix matrix = new Matrix();
            float ratio = 0.f;

            if (width > 0) {
                ratio = origin.getWidth() / (float) width;
                float scale = 1.0f / ratio;
                int toWidth = (int) (width * ratio);
                int toHeight = (int) (height * ratio);

                if (toHeight <= 0 || toHeight > origin.getHeight())
                    toHeight = origin.getHeight();

                matrix.setScale(scale, scale);

                try {
                    newBitmap = Bitmap.createBitmap(origin, 0, 0, toWidth, toHeight, matrix, true);
                } catch (OutOfMemoryError e) {
                    BitmapCache.getInstance().clearMemory();
                    e.printStackTrace();
                    if (newBitmap != null) {
                        newBitmap.recycle();
                        newBitmap = null;
                    }

                    System.gc();
                }
            } else {
                newBitmap = origin;
            }
        }

        return newBitmap;
    }

    /**
     * Opens the cache entry for writing and compresses into it, using PNG for bitmaps with alpha
     * and JPEG otherwise. entry.complete() runs even when the stream could not be opened, and the
     * result is false in that case.
     */
    public static boolean compressToStream(Bitmap bitmap, int quality, CacheEntry entry,
            Bitmap.CompressFormat format) {
        boolean result = false;

        OutputStream os = null;
        try {
            os = entry.openOutputStream(false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (os != null) {
            if(bitmap.hasAlpha()) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, os);
            } else {
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
        }

        entry.complete();

        return result;
    }
    
    /**
     * Queries OpenGL once and caches the answer in the static field. If the query leaves 0, the
     * value from ScreenUtils.getFallbackTextureSize is cached instead.
     */
    public static final int getMaxTextureSize() {
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        
        int[] nArray = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, nArray, 0);
        maxTextureSize = nArray[0];
        if(maxTextureSize == 0) {
            maxTextureSize = ScreenUtils.getFallbackTextureSize(AppContext.getContext());
        }
        
        return maxTextureSize;
    }
    
    /**
     * Writes bmp as JPEG at quality 75, replacing any file at savePath, and reports whether
     * compress succeeded; an unopenable path gives false. When recycleOriginBmp is set, the bitmap
     * is recycled in finally whether or not the write worked, so callers must not use it
     * afterwards.
     */
    public static boolean saveJpeg(Bitmap bmp, String savePath, boolean recycleOriginBmp) {
        boolean isSave = false;
        if (bmp != null && !TextUtils.isEmpty(savePath)) {
            BufferedOutputStream bos = null;
            try {
                OutputStream out = new FileOutputStream(savePath);
                bos = new BufferedOutputStream(out);
                isSave = bmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(recycleOriginBmp) {
                    bmp.recycle();
                }
            }
        }
        return isSave;
    }
    
    /**
     * 检测本地的相册或文件中的图片是否允许上传。
     * 《gif图片上传大小不超过10M》
     */
    public static boolean isAcceptableUpload(String path) {
        // Any non-empty path is accepted, except a .gif whose size exceeds 10 MiB (10,485,760
        // bytes). Other files pass without any size or existence check.
        boolean isAcceptable = false;
        if (!TextUtils.isEmpty(path)) {
            isAcceptable = true;
            if(isGif(path)) {
                long sizeBytes = FileUtil2.fileSize(path);
                if(sizeBytes > (10 * 1024 * 1024)) {
                    isAcceptable = false;
                    Logger.error("ImageUtil", "上传gif图片大小超过限制");
                }
            }
        }
        return isAcceptable;
    }
    
    /**
     * 判定文件路径是否为Gif
     */
    public static boolean isGif(String path) {
        // Checks only the extension, case-insensitively; the file content is not inspected.
        return path != null && path.toLowerCase().endsWith(".gif");
    }
    
    /**
     * 从本地的相册或文件中读出，并进行相应的压缩处理，准备供上传服务使用。
     * 上传压缩后的图片应该不超过 1M
     * @param srcPath 原始图片
     */
    public static String prepareUpload(String srcPath) {
        // Passing true lets compressForUpload recycle the loaded bitmap. Returns the saved JPEG
        // path, or null.
        Bitmap bmp = loadForUpload(srcPath);
        return compressForUpload(bmp, srcPath, true);
    }

    /**
     * 加载原始的图片时，进行缩放加载
     * @return 加载到内存的图片资源
     */
    public static Bitmap loadForUpload(String srcPath) {
        // The 960x2880 box only picks the sample size. Because the ratio is truncated, the decoded
        // image can still be larger; downscale in compressForUpload reduces it further.
        return decodeWithOrientation(srcPath, 960, 2880);
    }
    
    /**
     * Downscales, compresses toward a 1 MiB target, and saves as JPEG in an "upload" folder under
     * the cache path. The file is named from CryptoUtils2.hash of srcPath. Returns that path, or
     * null when bmp is null, saving fails or any Exception is thrown.
     */
    public static String compressForUpload(Bitmap bmp, String srcPath, boolean recycle) {
        Bitmap scaledBmp = null;
        Bitmap compressedBmp = null;
        String savePath = null;
        try {
            if(bmp != null) {
                // 缩放图片，宽度不超过960
                scaledBmp = downscale(bmp, 960, 2880);
                // 压缩图片至1M以下
                compressedBmp = compressToSize(scaledBmp, 1 * 1024 * 1024, recycle);
                String saveDir = CacheManager.getCacheFolderPath() + "upload" + "/";
                File dir = new File(saveDir);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                
                savePath = saveDir + CryptoUtils2.hash(srcPath) + ".jpg";
                // With recycle set, saveJpeg recycles compressedBmp here, and the isRecycled
                // checks in finally keep it from being recycled twice.
                if (!saveJpeg(compressedBmp, savePath, recycle)) {
                    savePath = null;
                }
            }
        } catch (Exception e) {
            Logger.error("ImageUtil", "上传图片压缩出错: " + srcPath);
            savePath = null;
        } finally {
            try {
                // Intermediates are recycled only when they are different objects from bmp, so the
                // caller's bitmap is released solely through the recycle flag.
                if(compressedBmp != null && compressedBmp != bmp && !compressedBmp.isRecycled()) {
                    compressedBmp.recycle();
                }
                if(scaledBmp != null && scaledBmp != bmp && !scaledBmp.isRecycled()) {
                    scaledBmp.recycle();
                }
                if(recycle && bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            } catch (Exception e) {}
        }
        
        return savePath;
    }
    
    /**
     * Acts only when a side reaches its limit; && binds tighter than ||, so the test is the width
     * condition or the height condition. The target width is 640 for images at least three times
     * taller than wide, else 960, and the copy shrinks only when that target is narrower than the
     * source; otherwise the matrix stays identity. Example: 1200x4000 has ratio 3.33, so f =
     * 640/1200 = 0.533, giving about 640x2133. Returns null if createBitmap throws an Exception.
     */
    private static Bitmap downscale(Bitmap bmp, int dstWidth, int dstHeight) {
        Bitmap scaledBmp = bmp;
        int W = bmp.getWidth();
        int H = bmp.getHeight();
        if(dstWidth > 0 && W >= dstWidth || dstHeight > 0 && H >= dstHeight) {
            /*
             * 根据原图的宽高比调整目标宽度：
             * 当图片高宽比>=3:1（即长图）时，按照更小的宽度进行缩放。
             */
            float ratio = H / (float) W;
            int actualWidth = 0;
            if(ratio >= 3.0) {
                actualWidth = 640;
            } else {
                actualWidth = 960;
            }
            
            float f = actualWidth / (float) W;
            Matrix matrix = new Matrix();
            if(f < 1) {
                matrix.postScale(f, f);
            }
            try {
                scaledBmp = Bitmap.createBitmap(bmp, 0, 0, W, H, matrix, true);
            } catch (Exception e) {
                scaledBmp = null;
            }
        }
        return scaledBmp;
    }

    /**
     * Returns null for an empty path; otherwise returns the plain BitmapFactory result.
     */
    public static Bitmap decodeSafely(String filePath) {
        Bitmap result = null;

        if (StringUtil.isEmpty(filePath)) {
            return null;
        }

        result = BitmapFactory.decodeFile(filePath);

        return result;
    }
    
    /**
     * A zero width or height counts as invalid, the same as null.
     */
    private static boolean isInvalidBitmap(Bitmap bmp) {
        return bmp == null 
                || bmp.getWidth() == 0 
                || bmp.getHeight() == 0;
    }
    
    /**
     * Compress Bitmap size by lowering the JPEG quality until it fits maxByteCount.
     */
    public static Bitmap compressToSize(Bitmap bitmap, long maxByteCount, boolean recycle) {
        // Starts at quality 100 and lowers it in steps of 5 until the encoded size fits or quality
        // reaches 0. At 0 the loop stops, so that encoding is used even if still too large.
        // Example: sizes of 1.5 MB, 1.1 MB and 0.9 MB at qualities 100, 95 and 90 with a 1 MiB cap
        // end at quality 90.
        Bitmap out = null;
        if (isInvalidBitmap(bitmap)) return null;
        if(maxByteCount <= 0) return null;
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        int length = stream.toByteArray().length;
        while (length > maxByteCount && quality > 0) {
            stream.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            length = stream.toByteArray().length;
        }
        if(quality < 0) {
            return null;
        }
        byte[] data = stream.toByteArray();
        if(recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The result is a fresh decode of the chosen JPEG bytes, so it is a new object that
        // carries the compression loss. The input has already been recycled at this point when
        // recycle is set.
        out = BitmapFactory.decodeByteArray(data, 0, data.length);
        return out;
    }

    /** Whether the picture may be put into a review: see isAcceptableUpload. */
    public static boolean isValidImage(String path) {
        return isAcceptableUpload(path);
    }

    /** Decoded near width x height and turned upright; see decodeWithOrientation. */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        return decodeWithOrientation(path, width, height);
    }
}
