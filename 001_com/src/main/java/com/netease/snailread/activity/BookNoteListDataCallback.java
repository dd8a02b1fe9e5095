/*
 * Drives the book note list. The first note group load fills the adapter and, if no note sync is
 * pending, fetches notes changed since the account's last sync time. When that sync succeeds, the
 * groups are reloaded under a separate request id. Each id field is reset to -1 when its response
 * arrives, and responses with other ids are ignored, except for the title count, which updates on
 * every group success.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.AccountDao;

import java.util.List;

class BookNoteListDataCallback extends ResponseCallback {

    final BookNoteListActivity activity;

    BookNoteListDataCallback(BookNoteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetNoteGroupSuccess(int requestId, List<TagGroup> result) {
        if (requestId == activity.groupRequestId) {
            activity.groupRequestId = -1;
            activity.adapter.setData(result);
            boolean hasData = result != null && result.size() != 0;
            // An empty first result keeps the loading view on while the sync started below runs,
            // and the empty view is shown as well.
            activity.setLoadingVisible(!hasData);
            // A sync is started only when none is in flight, so repeated first loads don't stack
            // syncs.
            if (activity.noteSyncRequestId == -1) {
                // The last sync time is read per account, keyed by the session token.
                long noteSyncTime = AccountDao.getLastSyncNote(UserSession.getInstance().getToken());
                activity.noteSyncRequestId = DataRepository.getInstance().requestFetchBookNotes(noteSyncTime, null);
            }
            boolean hasBook = result != null && result.size() != 0;
            activity.setEmptyVisible(!hasBook);
        } else if (requestId == activity.groupReloadRequestId) {
            activity.groupReloadRequestId = -1;
            activity.adapter.setData(result);
            activity.setLoadingVisible(false);
            boolean hasBook = result != null && result.size() != 0;
            activity.setEmptyVisible(!hasBook);
        }

        // This runs for any group success, including unmatched ids, so the count can refresh on a
        // stale response.
        if (activity.tvTitleBelow != null) {
            int count = TagQueries.countTagsByBook(null);
            activity.tvTitleBelow.setText(count + "");
            activity.tvTitleBelow.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onGetNoteGroupError(int requestId, int code, String message) {
        if (requestId == activity.groupRequestId) {
            activity.groupRequestId = -1;
        } else if (requestId == activity.groupReloadRequestId) {
            activity.groupReloadRequestId = -1;
        }
        activity.setLoadingVisible(false);
        // The empty view appears only when there is no adapter or it holds no items, so data shown
        // earlier stays after an error.
        activity.setEmptyVisible(activity.adapter == null || activity.adapter.getItemCount() == 0);
    }

    @Override
    public void onWholeSyncRoutineSuccess(int token, long syncTime, String noteId) {
        if (activity.noteSyncRequestId == token) {
            activity.noteSyncRequestId = -1;
            // The reload result arrives through the groupReloadRequestId branch of
            // onGetNoteGroupSuccess.
            activity.groupReloadRequestId = DataRepository.getInstance().requestNoteGroupsByChapter(null, -1);
        }
    }

    @Override
    public void onWholeSyncRoutineError(int token, int errCode, String message) {
        if (activity.noteSyncRequestId == token) {
            activity.noteSyncRequestId = -1;
            // A failed sync only hides the loading view, and the list keeps the result of the
            // first load.
            activity.setLoadingVisible(false);
        }
    }

}
