/*
 * Records an analytics event through EventTracker whenever the dialog it is attached to is
 * cancelled; it changes no adapter state.
 */
package com.netease.snailread.adapter;

import android.content.DialogInterface;

import com.netease.snailread.analytics.EventTracker;

class AnswerCancelListener implements DialogInterface.OnCancelListener {

    final AnswerAdapter adapter;
    AnswerCancelListener(AnswerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventTracker.logEvent("", new String[] {});
    }
}
