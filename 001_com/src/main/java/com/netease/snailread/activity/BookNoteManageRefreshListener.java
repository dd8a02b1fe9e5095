/*
 * Handles pull-to-refresh in the note manager. A logged-in user with no upload in flight starts
 * pushing the book's local notes, and that push's result starts the sync chain in
 * BookNoteManageDataCallback. In every other case the notes are only refreshed.
 */
package com.netease.snailread.activity;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.book.NoteGridLayout;

class BookNoteManageRefreshListener implements NoteGridLayout.OnPullToRefreshListener {

    final BookNoteManageActivity activity;

    BookNoteManageRefreshListener(BookNoteManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        if (UserSession.getInstance().isLoggedIn()) {
            // A pull during an upload does not start a second one.
            if (activity.uploadRequestId == -1) {
                activity.uploadRequestId = DataRepository.getInstance().requestPushBookNotes(activity.bookId);
                activity.setControlsEnabled(true);
            } else {
                activity.refreshNotes();
            }
        } else {
            activity.refreshNotes();
        }
    }
}
