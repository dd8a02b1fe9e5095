/*
 * Receives text-recognition results for OCRActivity. Both paths act only on the pending requestId:
 * they clear it, restore the recognize button's label and re-enable dragging of the crop box. On
 * success the result editor and retry view are shown; on error the button is re-enabled and a
 * toast appears.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;

class OcrCallback extends ResponseCallback {

    final OCRActivity activity;

    OcrCallback(OCRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetOCRResult(int requestId, String result) {
        if (requestId == activity.requestId) {
            activity.requestId = -1;

            activity.recognizeButton.setText(R.string.ocr_start_recognize);
            activity.retryView.setVisibility(View.VISIBLE);
            // The raw result is set first and then replaced below, either by its trimmed form or
            // by an empty string when it is null or empty. The editor therefore never keeps
            // surrounding whitespace.
            activity.resultEdit.setText(result);
            activity.tailorView.setDrapCropBoxEnable(true);

            activity.editLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(result)) {
                activity.resultEdit.setText(result.trim());
            } else {
                activity.resultEdit.setText("");
            }
        }
    }

    @Override
    public void onGetOCRResultError(int requestId, int code, String ocrMsg) {
        if (requestId == activity.requestId) {
            activity.requestId = -1;

            activity.recognizeButton.setText(R.string.ocr_start_recognize);
            activity.recognizeButton.setEnabled(true);
            activity.tailorView.setDrapCropBoxEnable(true);

            Toast.makeText(activity, R.string.ocr_net_error_unable_to_recognize, Toast.LENGTH_SHORT).show();
        }
    }
}
