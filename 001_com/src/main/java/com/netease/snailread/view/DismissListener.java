/*
 * Resets an AskQuestionDialog when it closes: clears its active flag, lets it react through
 * onDialogDismissed, then empties the static selectedTags that every instance shares.
 */
package com.netease.snailread.view;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final AskQuestionDialog queue;

    DismissListener(AskQuestionDialog dialog) {
        queue = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        queue.active = false;
        queue.onDialogDismissed();
        AskQuestionDialog.selectedTags.clear();
    }
}
