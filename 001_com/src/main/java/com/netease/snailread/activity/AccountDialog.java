/*
 * A CommonDialog for the account manager screen. Its click handler dismisses the dialog only when
 * the right button is pressed. Any other click, including the left button, does nothing here.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.view.CommonDialog;

class AccountDialog extends CommonDialog {
    final AccountManagerActivity activity;

    AccountDialog(AccountManagerActivity activity, Activity context, int hintId, int btnLeftId, int btnRightId, int leftColor, int rightColor) {
        super(context, hintId, btnLeftId, btnRightId, leftColor, rightColor);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_sr_right) {
            dismiss();
        }
    }
}
