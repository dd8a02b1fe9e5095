/*
 * Handles list item clicks on the content search screen according to the current tab. On tab 1 a
 * text hit goes back to the caller: its chapter id and page index are put into the launching
 * intent, which becomes the OK result before the screen finishes. On tab 0 a note record opens the
 * note list at that record's timestamp.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.netease.snailread.book.model.ReadingRecord;
import com.netease.snailread.book.model.TextSearchInfo;

class ContentSearchItemClickListener implements AdapterView.OnItemClickListener {
    final ContentSearchActivity activity;
    ContentSearchItemClickListener(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(activity.currentTab == 1){
            // The intent that started the screen is reused as the result, so any extras it already
            // held go back as well.
            Intent intent = activity.getIntent();
            TextSearchInfo info = (TextSearchInfo) activity.bookAdapter.getItem(position);
            intent.putExtra("res_search_chapter", info.chapterId);
            intent.putExtra("res_search_pos", info.pageIndex);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if(activity.currentTab == 0){
            ReadingRecord record = (ReadingRecord) activity.noteAdapter.getItem(position);
            if(record != null){
                NoteEditActivity.startNoteList(activity, activity.addedResultIds, record.timestamp);
            }
        }
    }
}
