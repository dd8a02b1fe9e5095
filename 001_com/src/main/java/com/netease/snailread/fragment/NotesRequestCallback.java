/*
 * Drives the notes fragment from server replies and broadcasts. Broadcasts mark a reload and may
 * try a lazy load. The note-group reply sizes, configures and fills the grid. The sync chain
 * advances one step per reply. Each reply is matched against the id the fragment stored for it, so
 * replies to other requests are ignored. onCheckNoteRelatedInfo decides whether a sync refresh is
 * scheduled.
 */
package com.netease.snailread.fragment;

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

/**
 * Handles note replies for NotesFragment. Sync is a chain of uploadRequestId, syncRequestId,
 * bookInfoRequestId (only when book ids return) and updateNotesRequestId. Each step clears its
 * own id, and any failure refreshes notes and shows the failure toast.
 */
class NotesRequestCallback extends ResponseCallback {
    final NotesFragment fragment;

    NotesRequestCallback(NotesFragment f) {
        fragment = f;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload data) {
        if (data == null) {
            return;
        }

        switch (data.getType()) {
            // Types 201 to 203 mark a reload and try it now. Type 204 only marks it, leaving the
            // load to a later tryLazyLoad. Type 0 tries a load and reapplies the default query.
            case 203:
            case 202:
            case 201:
                fragment.needsReload = true;
                fragment.tryLazyLoad();
                break;
            case 204:
                fragment.needsReload = true;
                break;
            case 0:
                fragment.tryLazyLoad();
                fragment.applyDefaultQuery();
                break;
        }
    }

    @Override
    public void onGetNoteGroupSuccess(int requestId, List<TagGroup> groups) {
        if (requestId != fragment.pendingQueryId) {
            return;
        }
        fragment.pendingQueryId = -1;

        int columns;
        boolean squareCorner;
        // The grid shape follows displayLevel. Level 2 gives 2 columns with square corners, level
        // 1 gives 4, and level 0 gives 11. Any other level falls back to 2 columns without square
        // corners.
        switch (fragment.displayLevel) {
            case 2:
                columns = 2;
                squareCorner = true;
                break;
            case 1:
                columns = 4;
                squareCorner = false;
                break;
            case 0:
                columns = 11;
                squareCorner = false;
                break;
            default:
                columns = 2;
                squareCorner = false;
                break;
        }
        fragment.noteGrid.setColumns(columns, squareCorner, true);

        // Grouped by book at level 0, routine and wholeBook are set; grouped by book at another
        // level, singleBook and wholeBook are set. Other grouping at a level other than 0 sets
        // only multiBook, and other grouping at level 0 sets none of the flags.
        boolean useTag = (fragment.groupMode == NotesFragment.NoteGroupMode.ByBook);
        boolean useTagName = (fragment.displayLevel == 0);
        boolean singleBook = useTag && !useTagName;
        boolean multiBook = (!useTag) && !useTagName;
        boolean routine = useTag && useTagName;
        boolean wholeBook = useTag;

        fragment.noteGrid.setDisplayOptions(singleBook, multiBook, routine, wholeBook, false);
        int tappedIndex = fragment.findTagPosition(groups);
        fragment.noteGrid.setNotes(groups, tappedIndex);

        fragment.collectNoteTags(groups);
        fragment.setEmptyView(groups == null || groups.size() == 0);
        fragment.currentTag = null;
        fragment.refreshNotes();

        // For an empty or null result, the empty view is set again and setBackDesc receives -1.
        boolean empty = (groups == null || groups.size() == 0);
        if (empty) {
            fragment.setEmptyView(true);
            fragment.setBackDesc(-1, false);
        }
    }

    @Override
    public void onGetNoteGroupError(int requestId, int error, String message) {
        if (requestId != fragment.pendingQueryId) {
            return;
        }
        // A failed group query still clears its id and refreshes the notes view.
        fragment.pendingQueryId = -1;
        fragment.refreshNotes();
    }

    @Override
    public void onUploadLocalToServerSuccess(int requestId) {
        if (fragment.uploadRequestId == requestId) {
            fragment.uploadRequestId = -1;
            // The next step syncs from the last note sync time stored for the current token.
            long last = AccountDao.getLastSyncNote(UserSession.getInstance().getToken());
            fragment.syncRequestId = DataRepository.getInstance().requestSyncBookNotes(last, null);
        }
    }

    @Override
    public void onUploadLocalToServerError(int requestId, int error, String message) {
        if (fragment.uploadRequestId == requestId) {
            fragment.uploadRequestId = -1;
            fragment.refreshNotes();
            ToastUtils.show(fragment.getActivity(), R.string.note_manage_sync_failed);
            Log.e("NotesFragment", "onUploadLocalToServerError");
        }
    }

    @Override
    public void onSyncAllNoteSuccess(int requestId, long lastSync, List<String> bookIds) {
        if (fragment.syncRequestId == requestId) {
            fragment.syncRequestId = -1;
            // Book info is fetched only when the sync returned book ids. Otherwise the chain jumps
            // straight to the updateNotesRequestId step.
            if (bookIds != null && bookIds.size() > 0) {
                // The id of each next request replaces the one just cleared, so only the newest
                // step's reply is accepted.
                fragment.bookInfoRequestId = DataRepository.getInstance().requestFetchBookInfos(bookIds);
            } else {
                fragment.updateNotesRequestId = DataRepository.getInstance().requestDeleteBookNotes(null);
            }
        }
    }

    @Override
    public void onSyncAllNoteError(int requestId, int error, String message) {
        if (fragment.syncRequestId == requestId) {
            fragment.syncRequestId = -1;
            fragment.refreshNotes();
            ToastUtils.show(fragment.getActivity(), R.string.note_manage_sync_failed);
            Log.e("NotesFragment", "onSyncAllNoteError");
        }
    }

    @Override
    public void onGetAllBookBaseSuccess(int requestId) {
        if (fragment.bookInfoRequestId == requestId) {
            fragment.bookInfoRequestId = -1;
            fragment.updateNotesRequestId = DataRepository.getInstance().requestDeleteBookNotes(null);
        }
    }

    @Override
    public void onGetAllBookBaseError(int requestId, int error, String message) {
        if (fragment.bookInfoRequestId == requestId) {
            fragment.bookInfoRequestId = -1;
            fragment.refreshNotes();
            ToastUtils.show(fragment.getActivity(), R.string.note_manage_sync_failed);
            Log.e("NotesFragment", "onGetAllBookBaseError");
        }
    }

    @Override
    public void onUpdatedSyncNotesWithBookInfoSuccess(int requestId) {
        if (fragment.updateNotesRequestId == requestId) {
            fragment.updateNotesRequestId = -1;
            // A finished chain tries a lazy load before the global success toast.
            fragment.tryLazyLoad();
            ToastUtils.showGlobal(R.string.note_manage_sync_success);
        }
    }

    @Override
    public void onUpdatedSyncNotesWithBookInfoError(int requestId, int error, String message) {
        if (fragment.updateNotesRequestId == requestId) {
            fragment.updateNotesRequestId = -1;
            fragment.refreshNotes();
            ToastUtils.show(fragment.getActivity(), R.string.note_manage_sync_failed);
            Log.e("NotesFragment", "onProcessSyncNotesError");
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        // Login only marks notes for refresh; NotesAddNoteListener clears the flag when it
        // refreshes.
        fragment.needsNotesRefresh = true;
    }

    @Override
    public void onCheckNoteRelatedInfo(int requestId, List<String> bookIds) {
        if (fragment.noteCheckRequestId != requestId) {
            return;
        }
        fragment.noteCheckRequestId = -1;
        // When book ids come back, shouldSync stays true and a refresh is scheduled. With none,
        // notes reload locally and the age check below decides: a last sync 25 hours ago schedules
        // a refresh, one 2 hours ago does not.
        boolean shouldSync = true;
        if (bookIds == null || bookIds.size() <= 0) {
            fragment.reloadNotes();
            long last = AccountDao.getLastSyncNote(UserSession.getInstance().getToken());
            // only sync again when the last sync is more than one day old
            if (System.currentTimeMillis() - last > 86400000L) {
                shouldSync = true;
            } else {
                shouldSync = false;
            }
        }
        if (shouldSync) {
            fragment.scheduleRefresh();
        }
    }
}
