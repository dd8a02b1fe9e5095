/*
 * Completes a moment post for SendMomentsActivity, handling plain posts and text-with-image posts
 * the same way. On success the new RecommendWrapper is posted as message 601 and the activity
 * finishes with RESULT_OK. On error a failure toast appears and the loading view is hidden while
 * the screen stays open.
 */
package com.netease.snailread.activity;

import android.app.Activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.util.ToastUtils;

class SendMomentsRecommendCallback extends ResponseCallback {
    SendMomentsRecommendCallback(SendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddRecommend(int taskId, RecommendWrapper recommendWrapper) {
        if (taskId == activity.requestId) {
            // Resetting requestId to -1 makes a repeated reply with this task id fail the check.
            activity.requestId = -1;
            // The message goes out before finish, so receivers get the new recommendation even
            // though this screen then closes.
            DataRepository.getInstance().postMessage(601, recommendWrapper);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onAddRecommendError(int taskId, int errorCode, String message) {
        if (taskId == activity.requestId) {
            activity.requestId = -1;
            ToastUtils.showToast(R.string.moments_send_failed);
            activity.hideLoading();
        }
    }

    @Override
    public void onAddTextImageRecommendSuccess(int taskId, RecommendWrapper recommendWrapper) {
        if (taskId == activity.requestId) {
            activity.requestId = -1;
            DataRepository.getInstance().postMessage(601, recommendWrapper);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onAddTextImageRecommendError(int taskId, int errorCode, String message) {
        if (taskId == activity.requestId) {
            activity.requestId = -1;
            ToastUtils.showToast(R.string.moments_send_failed);
            activity.hideLoading();
        }
    }

    final SendMomentsActivity activity;
}
