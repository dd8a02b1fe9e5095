/*
 * Handles data responses for the note manager screen. A group query sets the grid's columns and
 * display options from dispLevel and groupMode, then loads the notes. Pull-to-refresh runs a
 * chain: upload local notes, sync from the server since the last sync time, fetch book infos when
 * note ids come back, then requestDeleteBookNotes. The last step completes through
 * onUpdatedSyncNotesWithBookInfoSuccess, which refreshes the count and posts message 204. Each
 * step matches its own request id field and resets it to -1; any error refreshes the notes and
 * shows a sync-failed toast.
 */
package com.netease.snailread.activity;

import android.util.Log;

import com.netease.snailread.R;
import com.netease.snailread.book.group.TagGroup;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.database.AccountDao;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class BookNoteManageDataCallback extends ResponseCallback {

    final BookNoteManageActivity activity;

    BookNoteManageDataCallback(BookNoteManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBroadcastData(int token, TypedPayload data) {
        if (data != null) {
            int type = data.getType();
            // Only payload types 201, 202 and 203 refresh the count. Every other type, including
            // the 204 this class posts, is ignored.
            if (type == 203 || type == 202 || type == 201) {
                activity.refreshCount();
            }
        }
    }

    @Override
    public void onGetNoteGroupSuccess(int requestId, List<TagGroup> result) {
        if (requestId == activity.pendingQueryId) {
            activity.pendingQueryId = -1;
            // set grid columns
            boolean singleRow = false;
            // Two columns is the fallback for any dispLevel outside 0 to 2.
            int cols = 2;
            // For example, dispLevel 0 gives 11 columns, 1 gives 4, and 2 gives 2 columns with
            // singleRow set.
            switch (activity.dispLevel) {
                case 0:
                    cols = 11;
                    break;
                case 1:
                    cols = 4;
                    break;
                case 2:
                    cols = 2;
                    singleRow = true;
                    break;
            }
            activity.noteGridLayout.setColumns(cols, singleRow, true);
            // set display options
            boolean sortedByChapter = activity.groupMode == BookNoteManageActivity.GroupMode.ByChapter;
            boolean singleChapter = activity.dispLevel == 0;
            // The first three flags are exclusive. ByChapter at level 1 gives true, false, false,
            // and another mode at level 1 gives false, true, false. ByChapter at level 0 gives
            // false, false, true, and any other mode at level 0 leaves all of them false.
            activity.noteGridLayout.setDisplayOptions(
                    sortedByChapter && !singleChapter,
                    !sortedByChapter && !singleChapter,
                    sortedByChapter && singleChapter, false, false);
            // set notes
            int index = activity.findPosition(result);
            activity.noteGridLayout.setNotes(result, index);
            activity.collectNoteIds(result);
            // set empty view
            activity.setEmptyViewVisible(result == null || result.size() == 0);

            // currentTag is cleared after every reload, before refreshNotes runs.
            activity.currentTag = null;
            activity.refreshNotes();
        }
    }

    @Override
    public void onGetNoteGroupError(int requestId, int code, String message) {
        if (requestId == activity.pendingQueryId) {
            activity.pendingQueryId = -1;
            activity.refreshNotes();
        }
    }

    @Override
    public void onUploadLocalToServerSuccess(int token) {
        if (activity.uploadRequestId == token) {
            activity.uploadRequestId = -1;
            // The upload's finish time is kept as a fallback stamp in case the sync reports no
            // time.
            activity.lastRefreshTime = System.currentTimeMillis();
            // The book's own last sync time is used when it is positive. If the book state is
            // missing or its time is 0 or less, the account's last sync time is used instead.
            long noteSyncTime = activity.bookState != null ? activity.bookState.lastNoteSyncTime : 0;
            noteSyncTime = noteSyncTime > 0 ? noteSyncTime : AccountDao.getLastSyncNote(UserSession.getInstance()
                    .getToken());
            activity.syncRequestId = DataRepository.getInstance().requestSyncBookNotes(noteSyncTime, activity.bookId);
        }
    }

    @Override
    public void onUploadLocalToServerError(int token, int errorCode, String message) {
        if (activity.uploadRequestId == token) {
            activity.uploadRequestId = -1;
            activity.refreshNotes();
            ToastUtils.show(activity, R.string.note_manage_sync_failed);
            Log.e("BookNoteManageActivity", "onUploadLocalToServerError");
        }
    }

    @Override
    public void onSyncAllNoteSuccess(int requestId, long syncTime, List<String> noteIds) {
        if (activity.syncRequestId == requestId) {
            activity.syncRequestId = -1;
            // A server time replaces the local stamp only when it is positive.
            if (syncTime > 0) {
                activity.lastRefreshTime = syncTime;
            }
            // The stamp is copied into bookState and then reset to 0, so each value is stored
            // once.
            if (activity.lastRefreshTime > 0) {
                if (activity.bookState != null) {
                    activity.bookState.lastNoteSyncTime = activity.lastRefreshTime;
                }
                activity.lastRefreshTime = 0;
            }
            // With null or empty note ids the book info fetch is skipped and the chain goes
            // straight to its last step.
            if (noteIds != null && noteIds.size() > 0) {
                activity.bookBaseRequestId = DataRepository.getInstance().requestFetchBookInfos(noteIds);
            } else {
                activity.bookInfoRequestId = DataRepository.getInstance().requestDeleteBookNotes(activity.bookId);
            }
        }
    }

    @Override
    public void onSyncAllNoteError(int requestId, int code, String message) {
        if (activity.syncRequestId == requestId) {
            activity.syncRequestId = -1;
            activity.refreshNotes();
            ToastUtils.show(activity, R.string.note_manage_sync_failed);
            Log.e("BookNoteManageActivity", "onSyncAllNoteError");
        }
    }

    @Override
    public void onGetAllBookBaseSuccess(int token) {
        if (activity.bookBaseRequestId == token) {
            activity.bookBaseRequestId = -1;
            activity.bookInfoRequestId = DataRepository.getInstance().requestDeleteBookNotes(activity.bookId);
        }
    }

    @Override
    public void onGetAllBookBaseError(int token, int code, String message) {
        if (activity.bookBaseRequestId == token) {
            activity.bookBaseRequestId = -1;
            activity.refreshNotes();
            ToastUtils.show(R.string.note_manage_sync_failed);
            Log.e("BookNoteManageActivity", "onGetAllBookBaseError: " + (message == null ? "" : message));
        }
    }

    @Override
    public void onUpdatedSyncNotesWithBookInfoSuccess(int token) {
        if (activity.bookInfoRequestId == token) {
            activity.bookInfoRequestId = -1;
            activity.refreshCount();
            // Message 204 goes to other listeners; this class's onBroadcastData ignores it, so the
            // count is not refreshed twice.
            DataRepository.getInstance().postMessage(204, null);
            ToastUtils.show(R.string.note_manage_sync_success);
        }
    }

    @Override
    public void onUpdatedSyncNotesWithBookInfoError(int token, int code, String message) {
        if (activity.bookInfoRequestId == token) {
            activity.bookInfoRequestId = -1;
            activity.refreshNotes();
            ToastUtils.show(activity, R.string.note_manage_sync_failed);
            Log.e("BookNoteManageActivity", "onProcessSyncNotesError");
        }
    }
}
