/*
 * Button handler for the crash info dialog: any button dismisses the dialog first and then
 * finishes the activity behind it.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class CrashDialogConfirmListener implements DialogInterface.OnClickListener {
    final CrashInfoDialogActivity activity;

    CrashDialogConfirmListener(CrashInfoDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
