/*
 * Opens the tapped search result through NoteEditActivity.startNoteList. It passes all note ids of
 * mGlSearchResult in display order and the tapped item's tagId; the position, group and index
 * arguments play no part.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.view.book.NoteGridLayout;

class NoteSearchGridListener implements NoteGridLayout.OnItemClickListener {

    final NoteSearchActivity activity;

    NoteSearchGridListener(NoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, TagGroup group, BookTag item, int index) {
        NoteEditActivity.startNoteList(activity, activity.mGlSearchResult.getNoteIdsInOrder(), item.tagId);
    }
}
