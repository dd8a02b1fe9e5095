/*
 * Confirmation dialog for leaving the basic-information screen. The left button closes the dialog
 * and finishes the activity, the right button only closes the dialog, and clicks on any other view
 * are ignored.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.CommonDialog;

class ExitConfirmDialog extends CommonDialog {
    final UserBasicInformationActivity activity;

    ExitConfirmDialog(UserBasicInformationActivity activity, Activity context, int dialogType, int title, int leftButtonResId, int rightButtonResId) {
        super(context, dialogType, title, leftButtonResId, rightButtonResId);
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sr_left:
                // The dialog is dismissed before finish so its window is not left attached to a
                // finishing activity.
                dismiss();
                activity.finish();
                break;
            case R.id.dialog_sr_right:
                dismiss();
                break;
        }
    }
}
