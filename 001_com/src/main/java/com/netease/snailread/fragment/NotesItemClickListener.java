/*
 * Handles note taps in the notes grid.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.book.NoteGridLayout;

class NotesItemClickListener implements NoteGridLayout.OnItemClickListener {
    final NotesFragment fragment;

    NotesItemClickListener(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(View view, int groupIndex, TagGroup group, BookTag tag, int tappedIndex) {
        // At display level 2, a tap on index 0 is ignored.
        if (fragment.displayLevel == 2 && tappedIndex == 0) {
            return;
        }
        // A fast second tap is dropped before tracking, so a double-tap logs one event and opens
        // one note.
        if (!JsonUtils.isFastDoubleClick()) {
            EventTracker.trackBookNote2_3();
            fragment.handleNoteClick(group, tag);
        }
    }
}
