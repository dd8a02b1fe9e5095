package com.netease.snailread.activity;

import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.ConfirmPopup;

/**
 * On "yes" the note is marked deleted locally (the next note sync sends it) and the editor closes.
 */
class NoteEditDeleteListener implements ConfirmPopup.OnConfirmClickListener {
    final NoteEditActivity activity;
    final ConfirmPopup dialog;

    NoteEditDeleteListener(NoteEditActivity activity, ConfirmPopup dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirmClick(int which) {
        dialog.dismiss();
        if (which == 1 && activity.noteTag != null) {
            TagQueries.hasTag(activity.noteTag.tagId);
            DataRepository.getInstance().postMessage(203, activity.noteTag.tagId);
            // RESULT_OK would make the reader read a "book_note" extra as an edited note.
            activity.setResult(NoteEditActivity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
