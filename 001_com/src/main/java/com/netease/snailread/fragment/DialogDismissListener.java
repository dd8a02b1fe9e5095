/*
 * Clears the fragment's optionsPopup when the dialog is dismissed, so the fragment no longer holds
 * a closed dialog.
 */
package com.netease.snailread.fragment;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final BookDeskFragment.CoverLongClickListener owner;

    DialogDismissListener(BookDeskFragment.CoverLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.fragment.optionsPopup = null;
    }
}
