/*
 * Syncs push registration off the main thread. When notifications are enabled, it asks PushHelper
 * for the bind state and passes a HomePushCallback; otherwise it unbinds the push account. It
 * returns null and defines no post-execute step.
 */
package com.netease.snailread.activity;

import android.os.AsyncTask;

import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;

class HomePushAsyncTask extends AsyncTask<Void, Void, Void> {

    final HomeMainActivity activity;

    HomePushAsyncTask(HomeMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (PushConfig.isNotifyEnabled()) {
            PushHelper.getInstance().requestBindState(new HomePushCallback(this));
        } else {
            PushHelper.getInstance().unbindAccount();
        }
        return null;
    }
}
