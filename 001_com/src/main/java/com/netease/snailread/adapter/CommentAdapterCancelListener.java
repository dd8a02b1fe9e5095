/*
 * Dialog cancel listener that logs an analytics event through EventTracker whenever the dialog is
 * cancelled; onCancel does not use the stored adapter reference.
 */
package com.netease.snailread.adapter;

import android.content.DialogInterface;

import com.netease.snailread.analytics.EventTracker;

class CommentAdapterCancelListener implements DialogInterface.OnCancelListener {

    final CommentAdapter commentAdapter;

    CommentAdapterCancelListener(CommentAdapter instance){
        commentAdapter = instance;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventTracker.logEvent("", new String[0]);
    }
}
