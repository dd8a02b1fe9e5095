/*
 * Handles the book shelf activity's messages on the looper of the thread that created the handler.
 * what 1 finishes the activity, what 2 shows the set-top guide, and any other value is ignored.
 */
package com.netease.snailread.activity;

import android.os.Handler;
import android.os.Message;

class BookShelfHandler extends Handler {
    final BookShelfActivity activity;

    BookShelfHandler(BookShelfActivity owner) {
        activity = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.finish();
                break;

            case 2:
                activity.showSetTopGuide();
                break;

            default:
                break;
        }
    }
}
