/*
 * Opens the note search screen from the grid header and passes along the fragment's collected
 * noteTags. Header taps are ignored while the fragment is in selection mode.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.activity.NoteSearchActivity;
import com.netease.snailread.view.book.NoteGridLayout;

class NotesSearchClickListener implements NoteGridLayout.OnHeaderClickListener {
    final NotesFragment fragment;

    NotesSearchClickListener(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void onHeaderClick(View view) {
        if (!fragment.selectionMode) {
            NoteSearchActivity.launch(fragment.getActivity(), null, null, fragment.noteTags);
        }
    }
}
