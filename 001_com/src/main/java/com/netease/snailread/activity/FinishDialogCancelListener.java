/*
 * Finishes the reading activity when its dialog is cancelled, so cancelling leaves the reader just
 * as the button in FinishDialogClickListener does.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class FinishDialogCancelListener implements DialogInterface.OnCancelListener {

    final ReadBookNewActivity activity;

    FinishDialogCancelListener(ReadBookNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
