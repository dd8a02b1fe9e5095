/*
 * Lets the user crop an image and returns the result to the caller. The intent factories set the
 * source path, output path and crop shape. onCreate reads these with defaults and starts loader 0,
 * and ImageCropLoader delivers the source bitmap. showBitmap puts the bitmap into the crop view
 * and destroys the loader. The OK button returns either the cropped bytes or the path of the saved
 * file, and cancel finishes without a result.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.view.cropimage.NeteaseCropImageView;

public class ImageCropActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Bitmap>, View.OnClickListener {

    private NeteaseCropImageView cropImageView;
    String sourcePath;
    private String outputPath;
    private boolean returnData = true;
    private boolean cropRect;
    private int cropWidth;
    private int cropHeight;

    /**
     * Sets return_data_extra to false, so the crop is saved to the profile path and only that path
     * is returned; the crop size falls back to 720 by 720.
     */
    public static Intent createIntent(Activity activity, String sourcePath, boolean isRect) {
        Intent intent = new Intent();
        intent.setClass(activity, ImageCropActivity.class);
        intent.putExtra("file_src_path_extra", sourcePath);
        intent.putExtra("file_out_path_extra", PhotoFileUtil.getProfilePath());
        intent.putExtra("return_data_extra", false);
        intent.putExtra("crop_rect", isRect);
        return intent;
    }

    /**
     * Like createIntent, but forces a rectangular crop with the given width and height.
     */
    public static Intent createCropIntent(Activity activity, String sourcePath, int w, int h) {
        Intent intent = new Intent();
        intent.setClass(activity, ImageCropActivity.class);
        intent.putExtra("file_src_path_extra", sourcePath);
        intent.putExtra("file_out_path_extra", PhotoFileUtil.getProfilePath());
        intent.putExtra("return_data_extra", false);
        intent.putExtra("crop_rect", true);
        intent.putExtra("crop_rect_w", w);
        intent.putExtra("crop_rect_h", h);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);

        Intent intent = getIntent();
        outputPath = intent.getStringExtra("file_out_path_extra");
        sourcePath = intent.getStringExtra("file_src_path_extra");
        // The defaults apply only when an extra is absent; both factories always set
        // return_data_extra, so true is only used when another caller omits it.
        returnData = intent.getBooleanExtra("return_data_extra", true);
        cropRect = intent.getBooleanExtra("crop_rect", false);
        cropWidth = intent.getIntExtra("crop_rect_w", 720);
        cropHeight = intent.getIntExtra("crop_rect_h", 720);

        cropImageView = (NeteaseCropImageView) findViewById(R.id.crop_image_view);
        cropImageView.setCropSize(cropWidth, cropHeight);
        if (cropRect) {
            cropImageView.setIsCropRect(cropRect);
        }
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        getSupportLoaderManager().initLoader(0, null, this).startLoading();
    }

    @Override
    protected void onDestroy() {
        cropImageView.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.ok_btn:
                // RESULT_OK is set only when cropping or saving succeeds; otherwise the activity
                // finishes with the default cancelled result.
                if (returnData) {
                    byte[] cropImage = cropImageView.getCroppedImage();
                    if (cropImage != null) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_data", cropImage);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                } else {
                    boolean result = cropImageView.saveToPath(outputPath);
                    if (result) {
                        Intent intent = new Intent();
                        intent.putExtra("return_path_extra", outputPath);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
        showBitmap(loader, data);
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        return new ImageCropLoader(ImageCropActivity.this, ImageCropActivity.this);
    }

    public void showBitmap(final Loader<Bitmap> loader, final Bitmap bmp) {
        cropImageView.setImageBitmap(bmp);
        cropImageView.invalidate();
        // Destroying loader 0 after the first bitmap stops it from delivering the image again.
        getSupportLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
