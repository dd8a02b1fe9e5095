/*
 * Opens note search for the current book with activity.noteIds when the grid header is tapped.
 * Taps are ignored in select mode.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.view.book.NoteGridLayout;

class BookNoteManageSearchClickListener implements NoteGridLayout.OnHeaderClickListener {

    final BookNoteManageActivity activity;

    BookNoteManageSearchClickListener(BookNoteManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHeaderClick(View header) {
        if (!activity.selectMode) {
            NoteSearchActivity.launch(activity, null, activity.bookId, activity.noteIds);
        }
    }
}
