/*
 * Handles taps on a review row. Action 0 opens that review's detail page, and action 1 likes the
 * review if the current user has not liked it yet.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.adapter.BookReviewListAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewWrapper;

class BookReviewItemClickListener implements BookReviewListAdapter.OnReviewPraiseListener {
    final BookReviewManagerFragment fragment;

    BookReviewItemClickListener(BookReviewManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPraiseChanged(int position, int action) {
        if (action == 0) {
            BookReviewWrapper wrapper = fragment.reviews.get(position);
            long id = wrapper.getReview().getBookReviewId();
            BookReviewDetailActivity.launch(fragment.getActivity(), id);
            EventTracker.logEvent("", new String[]{});
        } else if (action == 1) {
            BookReviewWrapper wrapper = fragment.reviews.get(position);
            BookReview review = wrapper.getReview();
            // A like is sent only once. The count and liked flag are updated locally right away,
            // without waiting for the server, and the new count is passed as the change payload so
            // only that row is redrawn. The request id is kept so BookReviewListCallback shows the
            // reply's tip for this like only.
            if (!review.isCurrentUserLiked()) {
                fragment.likeRequestId = DataRepository.getInstance().addLike("BookReview", Long.toString(review.getBookReviewId()));
                review.setLikeCount(review.getLikeCount() + 1);
                review.setCurrentUserLiked(true);
                fragment.adapter.notifyItemChanged(position, review.getLikeCount());
                EventTracker.logEvent("", new String[]{});
            }
        }
    }
}
