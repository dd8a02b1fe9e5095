package com.netease.snailread.fragment;

import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.book.NoteGridLayout;

class NotesAddNoteListener implements NoteGridLayout.OnPullToRefreshListener {
    final NotesFragment fragment;

    NotesAddNoteListener(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void onRefresh() {
        // A logged-in user with no pending request starts one and shows loading. Otherwise, or
        // when logged out, notes refresh directly, and needsNotesRefresh is cleared either way.
        if (UserSession.getInstance().isLoggedIn()) {
            if (fragment.uploadRequestId == -1) {
                fragment.uploadRequestId = DataRepository.getInstance().requestPushBookNotes(null);
                fragment.setLoading(true);
            } else {
                fragment.refreshNotes();
            }
        } else {
            fragment.refreshNotes();
        }
        fragment.needsNotesRefresh = false;
    }
}
