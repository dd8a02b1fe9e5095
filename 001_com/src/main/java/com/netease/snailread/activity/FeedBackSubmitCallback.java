/*
 * Reports the outcome of a feedback submission to FeedBackActivity. Both callbacks act only when
 * the reply id matches activity.sendingMessageId, and they reset it to -1 so each reply is handled
 * once. Success shows a toast and closes the activity. Failure shows a toast, logs the error code
 * and message, and leaves the screen open.
 */
package com.netease.snailread.activity;

import android.util.Log;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

class FeedBackSubmitCallback extends ResponseCallback {

    final FeedBackActivity activity;

    FeedBackSubmitCallback(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFeedbackError(int mReqId, int errorCode, String msg) {
        if (activity.sendingMessageId == mReqId) {
            activity.sendingMessageId = -1;
            ToastUtils.show(activity.getString(R.string.feed_back_submit_fail));
            Log.e("FeedBackActivity", "Feedback error: " + errorCode + " : " + msg);
        }
    }

    @Override
    public void onFeedbackSuccess(int mReqId) {
        if (activity.sendingMessageId == mReqId) {
            activity.sendingMessageId = -1;
            ToastUtils.show(activity.getString(R.string.feed_back_submit_success));
            activity.finish();
        }
    }
}
