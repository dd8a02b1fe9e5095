/*
 * Finishes the crash info activity whenever its dialog is cancelled, for example by the back key.
 */
package com.netease.snailread.activity;

import android.content.DialogInterface;

class CrashDialogCancelListener implements DialogInterface.OnCancelListener {
    final CrashInfoDialogActivity activity;

    CrashDialogCancelListener(CrashInfoDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
