/*
 * On dismissal of the CommentDialog, clears its showing flag and stores the current editor text as
 * an unsent draft.
 */
package com.netease.snailread.view;

import android.content.DialogInterface;

class CommentDismissListener implements DialogInterface.OnDismissListener {
    final CommentDialog outer;

    CommentDismissListener(CommentDialog dialog) {
        outer = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        outer.commentShowing = false;
        outer.saveDraft(false);
    }
}
