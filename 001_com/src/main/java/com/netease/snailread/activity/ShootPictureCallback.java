/*
 * Turns the JPEG from a capture into a cropped image for OCR. The data is decoded at reduced size
 * and rotated 90 degrees, then shown in pictureView and kept as activity.bitmap while the preview
 * is stopped. A band matching the preview area is cut out and saved as a temp JPEG, and its path
 * is passed to OCRActivity. On any exception a toast is shown and the preview restarts, and the
 * decoded and cropped bitmaps are recycled in finally.
 */
package com.netease.snailread.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;

import com.netease.imagecache.BitmapUtils;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class ShootPictureCallback implements Camera.PictureCallback {
    final ShootPaperBookActivity activity;
    
    @Override
	public void onPictureTaken(final byte[] data, final Camera camera) {
        if (data != null) {
            final int width = activity.cameraView.getWidth();
            final int height = activity.cameraView.getHeight();
            Bitmap bitmap = null;
            Bitmap cropped = null;
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image dimensions and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                // The sample size is one less than the larger photo-to-view ratio, with a floor of
                // 1. For a 4000x3000 photo in a 1080x1920 view: 4000/1080-1 = 2 and 3000/1920-1 =
                // 0, so 2, which halves each side.
                int inSampleSize = Math.max(options.outWidth / width - 1, options.outHeight / height - 1);
                if (inSampleSize < 1) {
                    inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                final Matrix matrix = new Matrix();
                matrix.setRotate(90.0f);
                // The rotation matrix makes createBitmap return a new filtered bitmap, so the
                // decoded source is recycled right away.
                final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                activity.pictureView.setImageBitmap(rotated);
                activity.pictureView.setVisibility(View.VISIBLE);
                // The previous capture's bitmap is released before this one replaces it, so only
                // one retained capture is held at a time.
                if (activity.bitmap != null && !activity.bitmap.isRecycled()) {
                    activity.bitmap.recycle();
                }
                activity.bitmap = rotated;
                if (activity.previewing) {
                    activity.camera.stopPreview();
                    activity.previewing = false;
                }
                int top = 0;
                int cropTop;
                final int dimensionPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.activity_shoot_pager_operating_area_height);
                // crop the band of the rotated picture that matches the preview area above the operating panel
                final int topOffset = top * rotated.getHeight() / height;
                final int visibleHeight = (height - 0 - dimensionPixelSize) * rotated.getHeight() / height;
                final int cropHeight = Math.min((height - 0 - dimensionPixelSize) * rotated.getWidth() / width, rotated.getHeight());
                // A negative start is clamped to 0. Example: a 1080x1920 view, a panel height of
                // 480 and a 1500x2000 rotated image give visibleHeight 1440*2000/1920 = 1500 and
                // cropHeight min(1440*1500/1080, 2000) = 2000. That makes 750-1000 = -250, so the
                // crop starts at 0.
                if (topOffset + visibleHeight / 2 - cropHeight / 2 < 0) {
                    cropTop = 0;
                }
                else {
                    cropTop = topOffset + visibleHeight / 2 - cropHeight / 2;
                }
                cropped = Bitmap.createBitmap(rotated, 0, cropTop, rotated.getWidth(), cropHeight);
                String tempImagePath = CacheManager.getTempImagePath();
                // OCR is launched only if the save succeeds. Both launch paths receive the file
                // path and bookTag; fromBookDetail chooses which one is used.
                if (BitmapUtils.saveBitmap(cropped, tempImagePath, Bitmap.CompressFormat.JPEG, activity.getApplicationContext())) {
                    if (activity.fromBookDetail) {
                        OCRActivity.launchFromBookDetail(activity, tempImagePath, false, activity.bookTag);
                    }
                    else {
                        OCRActivity.launch(activity, tempImagePath, false, activity.bookTag);
                    }
                }
            }
            catch (Exception ex) {
                ToastUtils.show("获取图像失败");
                // The camera stops its preview after a capture, so it is restarted for the next shot.
                activity.camera.startPreview();
                activity.previewing = true;
            }
            finally {
                // The rotated bitmap is not recycled here, because it now belongs to
                // activity.bitmap and pictureView. The cropped bitmap can be released because OCR
                // receives the saved file path.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (cropped != null && !cropped.isRecycled()) {
                    cropped.recycle();
                }
            }
        }
    }
    
    ShootPictureCallback(final ShootPaperBookActivity activity) {
        super();
        this.activity = activity;
    }
}
