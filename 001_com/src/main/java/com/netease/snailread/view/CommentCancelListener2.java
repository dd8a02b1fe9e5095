/*
 * On cancel of the CommentDialog, passes the trimmed editor text to the dialog's hide listener if
 * one is set, so a cancel reports the text the same way finishInput does.
 */
package com.netease.snailread.view;

import android.content.DialogInterface;

class CommentCancelListener2 implements DialogInterface.OnCancelListener {
    final CommentDialog outer;

    CommentCancelListener2(CommentDialog dialog) {
        outer = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (outer.hideListener != null) {
            outer.hideListener.onTextSubmitted(outer.editText.getText().toString().trim());
        }
    }
}
