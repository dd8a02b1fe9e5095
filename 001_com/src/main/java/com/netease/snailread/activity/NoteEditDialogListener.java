/*
 * Handles the answer from a ConfirmPopup shown by the note editor. Index 1 logs trackReader1_25,
 * dismisses the popup and calls exitActivity; any other index logs trackReader1_26 and only
 * dismisses the popup.
 */
package com.netease.snailread.activity;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.ConfirmPopup;

class NoteEditDialogListener implements ConfirmPopup.OnConfirmClickListener {

    final NoteEditActivity activity;
    final ConfirmPopup dialog;

    NoteEditDialogListener(NoteEditActivity activity, ConfirmPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirmClick(int index) {
        switch (index) {
            case 1:
                // Tracking needs the current noteTag's chapter and book ids and is skipped when
                // noteTag is null. The popup is dismissed in either case.
                if (activity.noteTag != null) {
                    EventTracker.trackReader1_25(activity.noteTag.beginChapterId, activity.noteTag.bookId);
                }
                dialog.dismiss();
                activity.exitActivity();
                break;
            default:
                if (activity.noteTag != null) {
                    EventTracker.trackReader1_26(activity.noteTag.beginChapterId, activity.noteTag.bookId);
                }
                dialog.dismiss();
                break;
        }
    }
}
