/*
 * Shows a live camera preview for photographing a paper book and passes an image returned from
 * another activity on to OCRActivity. The SurfaceView's holder callbacks run the camera:
 * surfaceCreated opens it and starts the preview, surfaceChanged asks for autofocus, and
 * surfaceDestroyed stops and releases it. onDestroy releases whatever is still held. startPreview
 * picks preview and picture sizes with chooseSize, which reads the SurfaceView's measured size, so
 * it only gives useful results once layout has run. The book tag and from-book-detail flag read in
 * onCreate are handed to OCRActivity together with the file path in handleImageResult.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.ToastUtils;

import java.io.IOException;
import java.util.List;

public class ShootPaperBookActivity extends BaseActivity implements SurfaceHolder.Callback {
    SurfaceView cameraView;
    Camera camera;
    ImageView pictureView;
    Button flashButton;
    BookTag bookTag;
    boolean fromBookDetail;
    /**
     * When true, startPreview stops the running preview before changing parameters;
     * surfaceDestroyed resets it to false.
     */
    boolean previewing;
    /**
     * Reset to false when the surface is destroyed and the camera released, so a new camera starts
     * with no focus pending.
     */
    boolean focusing = false;
    /**
     * Recycled and cleared in onDestroy if it is still set at that point.
     */
    Bitmap bitmap = null;

    private final View.OnClickListener clickListener = new ShootPaperBookClickListener(this);
    final Camera.PictureCallback pictureCallback = new ShootPictureCallback(this);
    final Camera.ShutterCallback shutterCallback = new ShootShutterCallback(this);

    /**
     * The context must be an Activity, because the cast after startActivity throws otherwise; the
     * slide-in here is paired with the slide-out in finish.
     */
    public static void start(Context context, BookTag bookTag) {
        Intent intent = new Intent(context, ShootPaperBookActivity.class);
        intent.putExtra("book_tag", bookTag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_bottom_in, R.anim.base_stay_orig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);

        super.onCreate(savedInstanceState);

        // If reading the extras throws, for example because the parcel fails to unpack, the
        // activity finishes and returns before any layout is set.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                bookTag = intent.getParcelableExtra("book_tag");
                fromBookDetail = intent.getBooleanExtra("from_book_detail", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        setContentView(R.layout.activity_shoot_paper_book);
        initViews();
        onKeyboardVisibilityChanged(true, -1);
    }

    /**
     * Releases a camera that surfaceDestroyed has not already released, so the device camera is
     * not left held after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Every way of closing runs the slide-out animation that matches the slide-in from start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.base_stay_orig, R.anim.slide_bottom_out);
    }

    private void initViews() {
        setLeftDrawable(getResources().getDrawable(R.drawable.top_bar_cancel));
        tvTitle.setText(R.string.shoot_paper_book);

        cameraView = (SurfaceView) findViewById(R.id.camera);
        cameraView.setOnClickListener(clickListener);
        SurfaceHolder surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is needed for camera preview on old Android versions; newer
        // versions ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        pictureView = (ImageView) findViewById(R.id.image);
        pictureView.setVisibility(View.GONE);

        View view = findViewById(R.id.btn_from_album);

        view.setOnClickListener(clickListener);
        view = findViewById(R.id.btn_camera);
        view.setOnClickListener(clickListener);

        flashButton = (Button) findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(clickListener);
    }

    /**
     * Camera.open takes the first back-facing camera. A rotation of 90 degrees makes the landscape
     * sensor image appear upright in a portrait layout.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            startPreview(surfaceHolder);
        } catch (RuntimeException e) {
            // Opening throws a RuntimeException when the camera is busy or unavailable, so the
            // screen closes.
            finish();
            ToastUtils.showToast("");
        }
    }

    /**
     * Runs after every size or format change of the surface and starts an autofocus pass if a
     * camera is open.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        if (camera != null) {
            camera.autoFocus(new ShootAutoFocusCallback(this));

        }
    }

    /**
     * Parameters are read, changed and written back in one setParameters call. The preview size is
     * chosen first so the picture-size pass can prefer the same dimensions.
     */
    private void startPreview(SurfaceHolder surfaceHolder) {
        Camera.Parameters parameters;
        Camera.Size size;

        if (previewing) {
            camera.stopPreview();
        }
        parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // The preview size is chosen with no preferred size. A null result leaves the camera's
        // current preview size as it is.
        size = chooseSize(parameters.getSupportedPreviewSizes(), null);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);

        }
        // For the picture size, the chosen preview size is passed as the preferred match, so a
        // picture size equal to it wins outright.
        size = chooseSize(parameters.getSupportedPictureSizes(), size);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);

        }

        // An IOException from setPreviewDisplay is only logged, and startPreview still runs.
        try {
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        pictureView.setVisibility(View.GONE);

        camera.startPreview();
    }

    /**
     * Camera sizes are landscape while the view is portrait, so size.width is compared with the
     * view height and size.height with the view width. An exact aspect match beats an approximate
     * one. Within each group the smallest height that still covers the view wins. Example: a
     * 1080x1920 view and a 1920x1080 size give 1080*1920 == 1920*1080, and 1080 >= 1080, so that
     * size is a best fit.
     */
    Camera.Size chooseSize(List<Camera.Size> sizes, Camera.Size defaultSize) {
        int minHeight = cameraView.getHeight();
        int minWidth = cameraView.getWidth();
        Camera.Size bestFitSize = null;
        Camera.Size approximateSize = null;

        for (Camera.Size size : sizes) {
            // A size equal to defaultSize ends the search at once, even if an aspect match was
            // already found.
            if (defaultSize != null && defaultSize.width == size.width && defaultSize.height == size.height) {
                bestFitSize = defaultSize;
                break;
            }
            // Cross-multiplying tests size.width / size.height == viewHeight / viewWidth without
            // integer division. If the view still measures 0x0, every size passes this test.
            if (size.height * minHeight == size.width * minWidth) {
                // An aspect-matching size counts only if its short side covers the view width, and
                // a smaller qualifying height replaces the current best.
                if (size.height >= minWidth && (bestFitSize == null || size.height < bestFitSize.height)) {
                    bestFitSize = size;
                }
            } else if (size.height >= minWidth && size.width >= minHeight
                    && (approximateSize == null || size.height < approximateSize.height)) {
                approximateSize = size;
            }
        }

        // Returns null when no size covers the view, and the caller then leaves the camera's own
        // setting.
        if (bestFitSize != null) {
            return bestFitSize;
        } else if (approximateSize != null) {
            return approximateSize;
        }

        return null;
    }

    /**
     * Stops the preview and releases the camera before the surface goes away, and resets the
     * preview and focus flags so the next surfaceCreated starts fresh.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
            camera.release();
            camera = null;
            focusing = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes a JPEG picture through the shutter and picture callbacks, with no raw callback.
        // The key event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && camera != null) {
            camera.takePicture(shutterCallback, null, pictureCallback);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelled results are ignored. Only request code 1000 is handled, and any other code is
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1000:
                    handleImageResult(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resolves the result intent to a file path. An empty or null path opens nothing, and the
     * book-detail flag chooses which OCRActivity launch is used.
     */
    private void handleImageResult(Intent data) {
        String path = PhotoFileUtil.getPathFromUri(this, data);
        if (!TextUtils.isEmpty(path)) {
            if (fromBookDetail) {
                OCRActivity.launchFromBookDetail(this, path, true, bookTag);
            } else {
                OCRActivity.launch(this, path, true, bookTag);
            }
        }
    }
}
