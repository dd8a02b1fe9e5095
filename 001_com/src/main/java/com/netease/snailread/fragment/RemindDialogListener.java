/*
 * Handles the confirm popup's buttons for the remind fragment. Every choice dismisses the popup,
 * and only which == 1 then calls confirm.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.view.ConfirmPopup;

class RemindDialogListener implements ConfirmPopup.OnConfirmClickListener {

    final RemindFragment remindFragment;
    final ConfirmPopup dialog;
    RemindDialogListener(RemindFragment remindFragment, ConfirmPopup dialog) {
        this.remindFragment = remindFragment;
        this.dialog = dialog;
    }

    @Override
    public void onConfirmClick(int which) {
        switch (which) {
            case 1:
                // The popup is dismissed before confirm runs.
                dialog.dismiss();
                remindFragment.confirm();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
