/*
 * Static bitmap helpers. They draw a bitmap into a rounded-corner mask, decode a downsampled
 * bitmap from an asset or content Uri, write a bitmap to a file, and ask the media scanner to
 * index saved or copied files. Errors are printed and turned into a null or false result rather
 * than thrown. Running out of memory while drawing empties the shared BitmapCache memory cache.
 */
package com.netease.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.netease.snailread.util.FileUtil2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static float maxBytes = 512000f;

    /**
     * Scales the whole source into a finalWidth × finalHeight bitmap with corners of radius round.
     * The finally block recycles the source on every path, failure included, so callers must not
     * use it afterwards. The result is null when allocation fails.
     */
    public static Bitmap roundCorners(Bitmap source, int finalWidth, int finalHeight, float round) {
        Bitmap bitmap = null;
        if (source != null) {
            int w1 = source.getWidth();
            int h1 = source.getHeight();
            try {
                bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                Rect srcRect = new Rect(0, 0, w1, h1);
                Rect dstRect = new Rect(0, 0, finalWidth, finalHeight);
                RectF rect = new RectF(dstRect);
                paint.setAntiAlias(true);
                // The rounded rectangle is drawn opaque as a mask. SRC_IN then keeps source pixels
                // only where the mask is, so the corners stay transparent; the grey value itself
                // does not show.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawRoundRect(rect, round, round, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, srcRect, dstRect, paint);
            } catch (OutOfMemoryError e) {
                BitmapCache.getInstance().clearMemory();
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (source != null) {
                    source.recycle();
                }
            }
        }
        return bitmap;
    }

    /**
     * Unlike roundCorners, this keeps the size, uses a fixed radius of 5, and leaves the source
     * bitmap alone. If drawing fails, the partial target is recycled and null is returned.
     */
    public static Bitmap roundedBitmap(Bitmap source) {
        Bitmap target = null;
        if (source != null) {
            int width = source.getWidth();
            int height = source.getHeight();
            try {
                target = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                Canvas canvas = new Canvas(target);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, width, height);
                RectF rectF = new RectF(rect);
                float roundPx = 5;
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, rect, rect, paint);
            } catch (RuntimeException e) {
                if (target != null) {
                    target.recycle();
                    target = null;
                }
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                BitmapCache.getInstance().clearMemory();
                e.printStackTrace();
                if (target != null) {
                    target.recycle();
                    target = null;
                }
            }
        }
        return target;
    }

    private static InputStream openStream(Context context, String path, boolean local) {
        InputStream stream = null;
        if (local) {
            try {
                // A local path must start with the asset prefix, because that many characters are
                // cut off before opening it from assets. Other paths are parsed as a Uri and
                // opened through the content resolver. The result is null on failure.
                stream = context.getAssets().open(path.substring("file:///android_asset/".length()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Uri uri = Uri.parse(path);
                stream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    public static Bitmap decodeSampled(Context context, String path, boolean local, int width, int height) {
        Bitmap bitmap = null;
        if (path != null) {
            InputStream stream = openStream(context, path, local);
            if (stream == null) {
                return bitmap;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. It consumes the stream, which is why the
            // stream is reopened for the real decode.
            options.inJustDecodeBounds = true;
            Bitmap tmp = BitmapFactory.decodeStream(stream, null, options);
            if (tmp != null) {
                tmp.recycle();
            }
            options.inJustDecodeBounds = false;
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            float sampleX = (float)options.outWidth / width;
            float sampleY = (float)options.outHeight / height;
            options.inSampleSize = 1;
            if (sampleX > 1 || sampleY > 1) {
                // The larger ratio is rounded up unless its fraction is below 0.1. For example, a
                // 1000×800 image for 300×300 gives ratios 3.33 and 2.67, and 3.33 + 0.9 truncates
                // to 4. BitmapFactory then rounds the sample size down to a power of two.
                options.inSampleSize = (int)((sampleX > sampleY ? sampleX : sampleY) + 0.9f);
            }
            stream = openStream(context, path, local);
            if (stream == null) {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, CompressFormat format,
            Context nullOrContext) {
        // Quality 100; PNG ignores the quality value.
        return saveBitmapQuality(bitmap, path, format, nullOrContext, 100);
    }

    public static boolean saveBitmapQuality(Bitmap bitmap, String path, CompressFormat format,
            Context nullOrContext, int quality) {
        boolean result = false;
        try {
            // A path without a separator makes lastIndexOf return -1, so substring throws. The
            // catch-all below then returns false.
            int index = path.lastIndexOf(File.separator);
            String fileDir = path.substring(0, index);
            File fileDirFile = new File(fileDir);
            if (!fileDirFile.exists()) {
                fileDirFile.mkdirs();
            }
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream output = new FileOutputStream(path);
            try {
                // The stream is closed in finally even when compress throws.
                result = bitmap.compress(format, quality, output);
            } finally {
                output.close();
            }
            // The media scanner runs only after a successful write, and only when a context is
            // given.
            if (result && nullOrContext != null) {
                MediaScannerConnection.scanFile(nullOrContext, new String[] {
                    path
                }, null, new ScanDoneListener());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean copyFileAndScan(File from, File to, Context ctx) {
        // Returns true only when the copy succeeds and the scan request does not throw.
        if (FileUtil2.copyFile(from, to)) {
            try {
                MediaScannerConnection.scanFile(ctx, new String[] {
                    from.getPath()
                }, null, new ScanDoneListenerFallback());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
