/*
 * Handles the splash handler's messages and reports each one as handled. While hasScheme is false,
 * any message schedules the splash and sets the flag. After that, only a message with what 1 opens
 * the home screen. It does so only if no update is pending and checkUpdate returns true.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

class SplashHandlerCallback implements Handler.Callback {
    final SplashActivity activity;
    
    @Override
    public boolean handleMessage(final Message message) {
        if (!activity.hasScheme) {
            activity.scheduleSplash();
            activity.hasScheme = true;
        }
        else if (message.what == 1 && !activity.hasUpdate && activity.checkUpdate()) {
            HomeMainActivity.start(activity, activity.schemeUrl);
            activity.finish();
        }
        return true;
    }
    
    SplashHandlerCallback(final SplashActivity activity) {
        super();
        this.activity = activity;
    }
}
