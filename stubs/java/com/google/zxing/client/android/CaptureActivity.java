package com.google.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;

import com.google.zxing.client.android.view.ViewfinderView;

/**
 * Stand-in for zxing's Android capture screen (the core decoder is served and used; the Android
 * screen is not served). The camera is a device stand-in: without the CAMERA permission the
 * screen calls onCameraUnavailable(); with it, the preview opens but the stand-in camera gives no
 * frames. Images from the album are decoded for real: message 7 on handler {@code decodeHandler}
 * (obj: the file path, arg1 and arg2: the largest width and height to decode at) ends in
 * handleDecode(Result, Bitmap, scale) on the main thread, or in onAlbumDecodeFailed() when the
 * picture holds no code.
 */
public abstract class CaptureActivity extends Activity {
    protected Handler decodeHandler;
    private HandlerThread decodeThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean previewing;

    protected abstract ViewfinderView getViewfinderView();

    protected abstract SurfaceView getSurfaceView();

    protected abstract boolean handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    /** The sound played after a code is read. */
    protected abstract int getBeepSoundResId();

    /** The camera can't be used. */
    protected abstract void onCameraUnavailable();

    /** An album picture held no code. */
    public abstract void onAlbumDecodeFailed();

    /** The screen's own handler. */
    public abstract Handler getScreenHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7 && msg.obj instanceof String) {
                    decodeFile((String) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            onCameraUnavailable();
        } else {
            previewing = true;
        }
    }

    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (decodeThread != null) {
            decodeThread.quit();
        }
        super.onDestroy();
    }

    /** True while the (stand-in) camera preview runs. */
    public boolean isPreviewing() {
        return previewing;
    }

    /** Stops the camera preview, e.g. before a picture from the album is decoded. */
    protected void stopPreview() {
        previewing = false;
    }

    /**
     * Reads the picture through a stream of our own: BitmapFactory.decodeFile's own file handling
     * fails under Robolectric on Java 17 (no access to FileDescriptor), which left the decode
     * thread dead without an answer.
     */
    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private void decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(path, bounds);
        int sample = 1;
        while (maxWidth > 0 && maxHeight > 0
                && (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        final Bitmap bitmap = decode(path, opts);
        Result result = null;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            } catch (NotFoundException ignored) {
            }
        }
        final Result found = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found == null) {
                    onAlbumDecodeFailed();
                } else {
                    handleDecode(found, bitmap, 1f);
                }
            }
        });
    }
}
