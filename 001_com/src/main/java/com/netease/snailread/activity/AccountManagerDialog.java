/*
 * Confirmation dialog for the account manager screen: the left button only closes it, while the
 * right button calls the owning activity's unbindSelected and then closes it.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.CommonDialog;

class AccountManagerDialog extends CommonDialog {
    final AccountManagerActivity activity;
    /**
     * The owning activity is kept apart from the context so the right button can reach
     * unbindSelected; every other argument passes straight to CommonDialog.
     */
    AccountManagerDialog(AccountManagerActivity owner, Activity context, int title, int left, int right, int priority, int leftColor, int rightColor) {
        super(context, title, left, right, priority, leftColor, rightColor);
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored and leave the dialog open.
        switch (v.getId()) {
            case R.id.dialog_sr_left:
                dismiss();
                break;

            case R.id.dialog_sr_right:
                activity.unbindSelected();
                dismiss();
                break;
        }
    }
}
