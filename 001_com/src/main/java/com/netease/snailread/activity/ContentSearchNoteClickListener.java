/*
 * Opens the note list for a note row clicked inside the search results. The view's tag must hold
 * the row position as an Integer, and a null record at that position is ignored.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.book.model.ReadingRecord;

class ContentSearchNoteClickListener implements View.OnClickListener {
    final ContentSearchActivity activity;
    ContentSearchNoteClickListener(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        ReadingRecord record = (ReadingRecord) activity.noteAdapter.getItem(position);
        if(record != null){
            NoteEditActivity.startNoteList(activity, activity.addedResultIds, record.timestamp);
        }
    }
}
