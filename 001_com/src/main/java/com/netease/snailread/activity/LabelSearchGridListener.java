/*
 * Opens NoteEditActivity.startNoteList when an item in the activity's result grid is tapped.
 * Position, group and index are not used; only the grid's note ids in display order and the tapped
 * item's tagId are passed on.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.view.book.NoteGridLayout;

class LabelSearchGridListener implements NoteGridLayout.OnItemClickListener {

    final NoteLabelSearchActivity activity;

    LabelSearchGridListener(NoteLabelSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, TagGroup group, BookTag item, int index) {
        NoteEditActivity.startNoteList(activity, activity.resultGrid.getNoteIdsInOrder(), item.tagId);
    }
}
