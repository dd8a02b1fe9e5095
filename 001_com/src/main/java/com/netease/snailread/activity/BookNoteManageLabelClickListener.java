/*
 * Opens label search for a tapped label in the note grid, scoped to the current book. Taps are
 * ignored while the note manager is in select mode.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.view.book.NoteGridLayout;

class BookNoteManageLabelClickListener implements NoteGridLayout.OnLabelClickListener {

    final BookNoteManageActivity activity;

    BookNoteManageLabelClickListener(BookNoteManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLabelClick(View header, String label) {
        if (!activity.selectMode) {
            NoteLabelSearchActivity.launch(activity, label, activity.bookId);
        }
    }
}
