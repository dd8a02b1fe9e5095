/*
 * Handles data-layer responses for NoteSearchActivity: a non-null broadcast restarts the search
 * through startSearch, and results from searching notes by label or by content both go to
 * showTagResults.
 */
package com.netease.snailread.activity;

import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;

class NoteSearchCallback extends ResponseCallback {

    final NoteSearchActivity activity;

    NoteSearchCallback(NoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload != null) {
            payload.getType();
            activity.startSearch();
        }
    }

    @Override
    public void onSearchNoteByLabel(int requestId, final BookTag[] payload) {
        // Both kinds of search share mQueryRequestID, so only the result of whichever request was
        // issued last is shown. Resetting it to -1 blocks a repeated delivery.
        if (activity.mQueryRequestID == requestId) {
            activity.mQueryRequestID = -1;
            activity.showTagResults(payload);
        }
    }

    @Override
    public void onSearchNoteByContent(int requestId, final BookTag[] payload) {
        if (activity.mQueryRequestID == requestId) {
            activity.mQueryRequestID = -1;
            activity.showTagResults(payload);
        }
    }
}
