/*
 * Logs a tracking event each time the dialog it is registered on is cancelled, and does nothing
 * else.
 */
package com.netease.snailread.adapter;

import android.content.DialogInterface;

import com.netease.snailread.analytics.EventTracker;

class CommentCancelListener implements DialogInterface.OnCancelListener {

    final CommentAdapter adapter;
    CommentCancelListener(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventTracker.logEvent("", new String[0]);
    }
}
