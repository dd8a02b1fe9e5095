/*
 * Handles delayed messages for HomeMainActivity: what 1 retries refreshIfLoggedIn while counting
 * attempts in refreshCount, and what 2 starts the background task only if push is not bound to the
 * current user.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.snailread.push.PushHelper;

class HomeMessageHandler implements Handler.Callback {

    final HomeMainActivity activity;

    HomeMessageHandler(HomeMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The test is <=, so with maxAttempts 3 the refresh runs at counts 0, 1, 2 and 3,
                // four times in all.
                if (activity.refreshCount <= activity.maxAttempts) {
                    activity.refreshIfLoggedIn();
                    activity.refreshCount++;
                }
                break;
            case 2:
                if (!PushHelper.getInstance().isBoundToCurrentUser()) {
                    activity.startBackgroundTask();
                }
                break;
        }
        return true;
    }
}
