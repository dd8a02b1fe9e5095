/*
 * Reacts to the push bind-state check started by HomePushAsyncTask. The bind result is ignored.
 * When the check is skipped, any bind-sign request still tracked in bindSignRequestId is cancelled
 * and a new one is started.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.push.PushHelper;

class HomePushCallback implements PushHelper.PushCallback {

    final HomePushAsyncTask task;

    HomePushCallback(HomePushAsyncTask task) {
        this.task = task;
    }

    @Override
    public void onBindResult(boolean status) {
    }

    @Override
    public void onSkipped() {
        // -1 marks that no request is tracked, so cancelTask is skipped.
        if (task.activity.bindSignRequestId != -1) {
            DataRepository.getInstance().cancelTask(task.activity.bindSignRequestId);
        }
        // The new request id replaces the old one, so a later skip cancels this request.
        task.activity.bindSignRequestId = DataRepository.getInstance().requestBindSign();
    }
}
