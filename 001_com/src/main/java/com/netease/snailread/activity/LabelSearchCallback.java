/*
 * Handles data-layer responses for NoteLabelSearchActivity: any non-null broadcast reruns the
 * search through requestSearch, and label-search results reach showTagResults only for the request
 * the activity is waiting on.
 */
package com.netease.snailread.activity;

import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;

class LabelSearchCallback extends ResponseCallback {

    final NoteLabelSearchActivity activity;

    LabelSearchCallback(NoteLabelSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload != null) {
            payload.getType();
            activity.requestSearch();
        }
    }

    @Override
    public void onSearchNoteByLabel(int requestId, final BookTag[] payload) {
        if (activity.searchRequestId == requestId) {
            // Setting the id to -1 makes a second delivery with the same id do nothing.
            activity.searchRequestId = -1;
            activity.showTagResults(payload);
        }
    }
}
