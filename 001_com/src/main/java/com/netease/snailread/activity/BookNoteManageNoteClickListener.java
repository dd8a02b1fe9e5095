/*
 * Forwards taps on notes in the note grid to the note manager's tag selection handler.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.book.NoteGridLayout;

class BookNoteManageNoteClickListener implements NoteGridLayout.OnItemClickListener {

    final BookNoteManageActivity activity;

    BookNoteManageNoteClickListener(BookNoteManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, TagGroup group, BookTag tag, int index) {
        // At dispLevel 2, a tap on index 0 is ignored.
        if ((activity.dispLevel == 2 && index == 0)) {
            return;
        }
        // Selection is handled only while JsonUtils.isAvailable() returns false.
        if (!JsonUtils.isAvailable()) {
            activity.handleTagSelected(position, group, tag);
        }

    }
}
