package com.netease.snailread.view.cacheimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a gallery picture (a cached file, or an http(s) address) off the main thread and shows it
 * in the image view; the listener hears the start, an error, and the end (after either).
 */
public class ImageLoader {

    public interface ImageLoadListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadError(Exception e);
    }

    /** Largest side a picture is decoded at, in px. */
    static final int MAX_SIDE = 2048;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /** options: the decode options to use, or null for the loader's own. */
    public static void load(Context context, final ImageView view, final String url, final BitmapFactory.Options options,
                            final ImageLoadListener listener) {
        if (listener != null) {
            listener.onLoadStart();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode(url, options);
                    if (bitmap == null) {
                        error = new IOException("cannot decode " + url);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (listener != null) {
                            listener.onLoadError(failure);
                        }
                        if (listener != null) {
                            listener.onLoadEnd();
                        }
                    }
                });
            }
        });
    }

    static Bitmap decode(String url, BitmapFactory.Options options) throws IOException {
        if (url == null) {
            return null;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (options != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) {
            decode.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, decode);
    }
}
