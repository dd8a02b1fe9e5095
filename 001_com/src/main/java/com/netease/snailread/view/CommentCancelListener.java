/*
 * Handles cancel of the question dialog. It logs a tracking event, then passes the trimmed input
 * text to the owner's hide listener.
 */
package com.netease.snailread.view;

import android.content.DialogInterface;

import com.netease.snailread.analytics.EventTracker;

class CommentCancelListener implements DialogInterface.OnCancelListener {
    CommentCancelListener(AskQuestionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        EventTracker.logEvent("", new String[0]);
        // The hide listener is optional. Without one, cancelling only logs the event.
        if (owner.hideListener != null) {
            owner.hideListener.onHide(owner.inputEditText.getText().toString().trim());
        }
    }

    final AskQuestionDialog owner;
}
