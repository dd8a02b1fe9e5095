/*
 * When the author dialog is dismissed, this listener unregisters the dialog's data callback from
 * the shared repository, so that later responses no longer reach the closed dialog.
 */
package com.netease.snailread.view;

import android.content.DialogInterface;

import com.netease.snailread.callback.DataRepository;

class AuthorDialogDismissListener implements DialogInterface.OnDismissListener {
    final AuthorInfoDialog owner;

    AuthorDialogDismissListener(AuthorInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.authorInfoCallback != null) {
            DataRepository.getInstance().removeListener(owner.authorInfoCallback);
        }
    }
}
