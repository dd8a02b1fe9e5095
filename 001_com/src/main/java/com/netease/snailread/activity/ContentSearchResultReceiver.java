/*
 * Delivers search results to the content search screen, keeping book text searches and note
 * searches apart by their own task ids. A reply is shown only if its id equals the current task
 * id, which is then reset to -1, so replies to older searches are dropped.
 */
package com.netease.snailread.activity;

import com.netease.snailread.book.model.ReadingRecord;
import com.netease.snailread.book.model.TextSearchInfo;
import com.netease.snailread.callback.ResponseCallback;

import java.util.List;

class ContentSearchResultReceiver extends ResponseCallback {
    final ContentSearchActivity activity;

    ContentSearchResultReceiver(ContentSearchActivity owner) {
        activity = owner;
    }

    @Override
    public void onSearchBookContentSuccess(int requestId, List<TextSearchInfo> results) {
        if (activity.textSearchTaskId == requestId) {
            activity.textSearchTaskId = -1;
            activity.showBookResults(results);
        }
    }

    @Override
    public void onSearchNoteContentSucess(int requestId, List<ReadingRecord> results) {
        if (activity.tagSearchTaskId == requestId) {
            activity.tagSearchTaskId = -1;
            activity.showNoteResults(results);
        }
    }
}
