/*
 * Fills BookEndActivity's related-review list from the data layer. Only the reply whose taskKey
 * matches reviewsRequestId is applied, and -1 then marks that no request is pending.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;

import java.util.ArrayList;
import java.util.List;

class BookEndReviewsCallback extends ResponseCallback {
    final BookEndActivity activity;

    BookEndReviewsCallback(BookEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookRelatedReviewsSuccess(int taskKey, List<BookReview> data, String cursor) {
        // A taskKey that does not match is a stale reply and is ignored.
        if (taskKey == activity.reviewsRequestId) {
            activity.reviewsRequestId = -1;
            if (activity.reviews == null) {
                activity.reviews = new ArrayList<BookReview>();
            }
            // The list is cleared before refilling, so a null data still empties it and the
            // adapter is refreshed.
            activity.reviews.clear();
            if (data != null) {
                // Keeps at most the first three reviews; for example, 5 returned reviews leave 3
                // in the list.
                for (int i = 0; i < data.size() && i < 3; i++) {
                    activity.reviews.add(data.get(i));
                }
            }
            if (activity.relatedReviewAdapter != null) {
                activity.relatedReviewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetBookRelatedReviewsError(int taskKey, int errorCode, String errorMsg) {
        if (taskKey == activity.reviewsRequestId) {
            // On error only the pending id is cleared, and the reviews already shown stay as they
            // are.
            activity.reviewsRequestId = -1;
        }
    }
}
