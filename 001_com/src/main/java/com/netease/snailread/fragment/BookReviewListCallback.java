/*
 * Applies server replies to the review list fragment. List pages fill or extend the shared reviews
 * list, added and deleted reviews insert or remove single rows, and like replies show a tip. List
 * and like replies are matched against request ids the fragment stored, but add and delete replies
 * are not filtered by id. List, add and delete changes post messages 2801, 2802 and 2803 through
 * DataRepository.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class BookReviewListCallback extends ResponseCallback {
    final BookReviewManagerFragment fragment;

    BookReviewListCallback(BookReviewManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetBookReviewListSuccess(int requestId, List<BookReviewWrapper> reviews, String
            nextCursor, int reviewCount, boolean isPaging) {
        if (fragment.requestId == requestId) {
            fragment.nextCursor = nextCursor;
            fragment.reviewAdapter.hideLoadingMore();
            fragment.hideLoading();
            // A first page replaces the list, while a paging reply appends to it. nextCursor is
            // kept for the next request.
            if (!isPaging) {
                fragment.reviews.clear();
            }
            VisibilityScope scope = fragment.isOwner ? VisibilityScope.OWNER : VisibilityScope
                .OTHER;
            // An empty page shows the empty view and reports a count of 0, whatever count the
            // server sent. This also happens for an empty paging reply, in which case the existing
            // rows are kept. The posted message carries the owner/other scope ordinal and that
            // count.
            if (reviews == null || reviews.size() == 0) {
                fragment.showEmptyText(R.drawable.booklist_content_empty,
                    fragment.isOwner ? fragment.getString(R.string.activity_book_review_empty_my)
                        :
                        fragment.getString(R.string.activity_book_review_empty_store));
                reviewCount = 0;
            } else {
                fragment.hideEmptyView();
                fragment.reviews.addAll(reviews);
                fragment.adapter.notifyDataSetChanged();
            }
            DataRepository.getInstance().postMessage(2801, new
                int[]{scope
                .ordinal(), reviewCount});
        }
    }

    @Override
    public void onGetBookReviewListError(int requestId, int code, String message, boolean isPaging) {
        // The error view is shown only when a first page fails and nothing is listed yet. A failed
        // page, or a failure while rows are present, changes nothing.
        if (fragment.requestId == requestId && !isPaging && (fragment.reviews == null || fragment
            .reviews.size() == 0)) {
            fragment.hideLoading();
            fragment.showErrorView();
        }
    }

    @Override
    public void onAddBookReviewSuccess(int requestId, BookReviewWrapper wrapper, String id) {
        // Only the owner's list takes new reviews. A review whose id is already listed is skipped;
        // otherwise it goes to the top and the list scrolls there.
        if (fragment.isOwner && wrapper != null && fragment.reviews != null) {
            long bookReviewId = wrapper.getReview().getBookReviewId();
            boolean exist = false;
            for (BookReviewWrapper brw : fragment.reviews) {
                if (brw.getReview().getBookReviewId() == bookReviewId) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                fragment.reviews.add(0, wrapper);
                fragment.adapter.notifyItemInserted(0);
                fragment.recyclerView.scrollToPosition(0);
                DataRepository.getInstance().postMessage(2802, 1);
            }
        }
    }

    @Override
    public void onDeleteBookReviewSuccess(int requestId, List<Long> successList) {
        if (!successList.isEmpty()) {
            try {
                long id = successList.get(0);
                int position = fragment.indexOf(id);
                // indexOf gives -1 when the id is not listed, and then nothing is removed or
                // posted. Only the first id in successList is handled.
                if (position > -1) {
                    fragment.reviews.remove(position);
                    fragment.adapter.notifyItemRemoved(position);
                    DataRepository.getInstance().postMessage(2803, new int[]{fragment.isOwner ? 1 : 0, 1});
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAddLikeSuccess(int requestId, ConsumeReadTimesResult result) {
        if (requestId == fragment.likeRequestId) {
            ToastUtils.showToast(result.getConsumeTip());
        }
    }
}
