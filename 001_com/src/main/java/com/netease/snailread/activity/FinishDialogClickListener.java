/*
 * Button handler for the reader's dialog: it ignores which button was pressed, closes the dialog
 * and then finishes the reading activity.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
    final ReadBookNewActivity activity;

    FinishDialogClickListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
