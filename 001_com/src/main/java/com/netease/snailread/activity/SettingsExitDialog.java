/*
 * Confirmation dialog for SettingsActivity: the left button only dismisses, and the right button
 * dismisses and then calls releaseResources on the activity. Clicks on other views do nothing.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.CommonDialog;

class SettingsExitDialog extends CommonDialog {

    SettingsExitDialog(SettingsActivity settingsActivity, Activity context, int msgId, int hintId, int btLeftId, int btRightID) {
        super(context, msgId, hintId, btLeftId, btRightID);

        this.activity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_sr_left) {
            dismiss();
        } else if (view.getId() == R.id.dialog_sr_right) {
            // Dismissing first closes the dialog before the activity's release step runs.
            dismiss();
            activity.releaseResources();
        }
    }

    final SettingsActivity activity;
}
