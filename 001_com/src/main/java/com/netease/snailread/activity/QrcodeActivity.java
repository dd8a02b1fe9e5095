/*
 * Runs a QR code scanner built on the ZXing CaptureActivity, supplying its own viewfinder,
 * surface, beep sound and screen handler, and acts on each decoded text. A decoded string is first
 * offered to SchemeHelper. If SchemeHelper does not take it and the network is up, http or https
 * links open in BrowserActivity; any other text shows a toast and counts as not handled. The right
 * title button picks a gallery image, whose path is posted to decodeHandler, and camera permission
 * is requested on Android 6 and later when the camera is unavailable. Analytics start in onCreate
 * and pause and resume with the lifecycle.
 */
package com.netease.snailread.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.Result;
import com.netease.snailread.R;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.analytics.StatisUtil;
import com.netease.snailread.util.NetworkUtil;
import com.netease.snailread.util.PhotoFileUtil;
import com.netease.snailread.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.view.ViewfinderView;

/**
 * 二维码扫描
 */
public class QrcodeActivity extends CaptureActivity implements View.OnClickListener {
    /**
     * Both views are found in onCreate and handed to the base class through getViewfinderView and
     * getSurfaceView.
     */
    private ViewfinderView viewfinderView;
    private SurfaceView surfaceView;
    private ImageView errorImageView;
    /**
     * Limits the automatic permission request in onCameraUnavailable to once per instance; tapping
     * the error image can still ask again.
     */
    private boolean cameraPermissionRequested;
    private Handler handler = new QrcodeHandler(this);

    @Override
    protected ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    protected SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Only the decoded text is used; the barcode bitmap and scale factor are ignored.
     */
    @Override
    protected boolean handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        return handleDecodeResult(rawResult);
    }

    /**
     * Returns true for non-empty text that SchemeHelper opens or that is launched in the browser.
     * Returns false for empty text, for a non-link while online, and for any text SchemeHelper did
     * not take while offline. Earlier toasts are cancelled before each failure message is shown.
     */
    private boolean handleDecodeResult(Result rawResult) {
        boolean handled = false;
        if (rawResult != null && !TextUtils.isEmpty(rawResult.getText())) {
            handled = true;
            final String content = rawResult.getText();
            if (!SchemeHelper.open(this, content)) {
                if (NetworkUtil.isNetworkConnected()) {
                    if (isHttpUrl(content)) {
                        if (isPlainText(content)) {
                            BrowserActivity.launch(this, content, 2);
                        } else {
                            BrowserActivity.launch(this, content);
                        }
                    } else {
                        ToastUtils.cancelAll();
                        ToastUtils.show(this, R.string.scan_error_by_qrcode_invalid);
                        handled = false;
                    }
                } else {
                    ToastUtils.cancelAll();
                    ToastUtils.show(this, R.string.scan_error_by_no_network);
                    handled = false;
                }
            }
        }
        return handled;
    }

    private boolean isHttpUrl(String content) {
        // 判断是否是http link
        Pattern p = Pattern.compile("(https|http|HTTPS|HTTP)://\\S*");
        Matcher m = p.matcher(content);
        return m.lookingAt();
    }

    private boolean isPlainText(String content) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(content);
        return m.find();
    }

    @Override
    protected int getBeepSoundResId() {
        return R.raw.beep;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 comes from openGallery, and an OK result hands the picked image to
        // handleAlbumImage; for codes 1 and 2, an OK result closes the scanner.
        switch (requestCode) {
            case 1:
                if (Activity.RESULT_OK == resultCode) {
                    finish();
                }
                break;
            case 2:
                if (Activity.RESULT_OK == resultCode) {
                    finish();
                }
            case 3:
                if (Activity.RESULT_OK == resultCode) {
                    handleAlbumImage(data);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisUtil.startStatis(this);
        setContentView(R.layout.activity_qr_code);
        // A missing title bar or line view only skips this styling; the NullPointerException is
        // caught and logged.
        try {
            View titleBarView = findViewById(R.id.title_bar_layout);
            titleBarView.setBackgroundColor(getResources().getColor(R.color.bg_color_47000000));
            View lineView = findViewById(R.id.view_line);
            lineView.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        viewfinderView = (ViewfinderView) findViewById(R.id.qrcode_viewfinder);
        viewfinderView.setLineBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scan_line));
        surfaceView = (SurfaceView) findViewById(R.id.qrcode_surface);
        viewfinderView.setScanTip(R.string.scan_tip_text);
        viewfinderView.setCenterTip(R.string.scan_center_tip_text);
        errorImageView = (ImageView) findViewById(R.id.error_iv);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(R.string.scan_title_text);
        titleTv.setTextColor(getResources().getColor(R.color.white));
        TextView rightTitleTv = (TextView) findViewById(R.id.tv_right);
        rightTitleTv.setTextColor(getResources().getColor(R.color.white));
        rightTitleTv.setOnClickListener(this);
        rightTitleTv.setText(R.string.scan_right_title_text);
        TextView leftTv = (TextView) findViewById(R.id.tv_left);
        leftTv.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.drawable.base_top_bar_back_ic), null, null, null);
        leftTv.setOnClickListener(this);
        errorImageView.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted camera permission for request code 2 hides the error image; a denial
        // leaves it showing.
        if (2 == requestCode
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            errorImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisUtil.stop();
    }

    @Override
    protected void onCameraUnavailable() {
        // Below Android 6 no runtime request is made, and only the error image is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!cameraPermissionRequested) {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.CAMERA },
                        2);
                cameraPermissionRequested = true;
            }
        }
        errorImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisUtil.resume();
    }

    @Override
    public void finish() {
        super.finish();
        EventTracker.logEvent("", new String[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_right:
                openGallery();
                break;
            case R.id.error_iv:
                // Lets the user retry the camera permission after the single automatic request; on
                // older Android versions the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 2);
                }
                break;

        }
    }

    private void showInvalidResult() {
        ToastUtils.show(R.string.scan_result_invalid);
    }

    private void openGallery() {
        try {
            Intent targetIntent = PhotoFileUtil.createPickIntent();
            startActivityForResult(targetIntent, 3);
        } catch (Exception e) {
            Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoIntent.setType("image/*");
            try {
                startActivityForResult(photoIntent, 3);
            } catch (Exception ex) {
                ToastUtils.show(this, R.string.scan_open_gallery_fail);
            }
        }
    }

    /**
     * Resolves the picked Uri to a file path and packs it, with fixed what and arg values, into
     * one Message. The preview is stopped before the message is sent, and a path that cannot be
     * resolved shows the invalid-result toast instead.
     */
    private void handleAlbumImage(Intent data) {
        String imagePath = PhotoFileUtil.getPathFromUri(this, data);
        if (!TextUtils.isEmpty(imagePath)) {
            Message message = Message.obtain();
            message.what = 7;
            message.arg1 = 360;
            message.arg2 = 640;
            message.obj = imagePath;
            stopPreview();
            decodeHandler.sendMessage(message);
        } else {
            showInvalidResult();
        }
    }

    @Override
    public void onAlbumDecodeFailed() {
        ToastUtils.show(this, R.string.scan_result_parse_album_failed);
    }

    @Override
    public Handler getScreenHandler() {
        return handler;
    }
}
