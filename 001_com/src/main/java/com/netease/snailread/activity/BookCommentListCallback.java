/*
 * Merges a list of comment pages into the activity's comments on success, or shows the retry view
 * on failure. The page at position 0 becomes commentPage, which later supplies the load-more URL
 * and the total count. Comments from the page at position 1 are put in front, while those from any
 * other position go at the end. Afterwards the adapter gets both counts, and the empty view is
 * shown unless some page reports a total above zero.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.http.core2.ErrorInfo;
import com.netease.net.base.ResponseErrorHandler;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentWrapper;

import java.util.List;

class BookCommentListCallback extends ResponseErrorHandler<List<CommentPage>> {
    final BookCommentListActivity activity;

    BookCommentListCallback(BookCommentListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSuccess(final List<CommentPage> pages) {
        activity.commentListView.stopLoading();

        // The list is cleared first, so each success fully replaces what was shown.
        activity.comments.clear();
        int totalComment = 0;
        int commentCount = 0;
        boolean hasComments = false;
        for (CommentPage page : pages) {
            if (null == page) {
                continue;
            }

            List<CommentWrapper> comments = page.getComments();
            // commentCount ends as the size of the last page processed whose position is not 0, or
            // 0 if that page has no comment list.
            if (page.getPosition() == 0) {
                activity.commentPage = page;
                totalComment = page.getTotalCount();
            } else {
                if (page.getComments() == null) commentCount = 0;
                else commentCount = page.getComments().size();
            }

            if (page.getTotalCount() > 0) {
                hasComments = true;
            }

            if (comments != null && comments.size() > 0) {
                // With pages at position 0 (a, b) then position 1 (c), the result is c, a, b.
                if (page.getPosition() == 1) {
                    activity.comments.addAll(0, comments);
                } else {
                    activity.comments.addAll(comments);
                }
            }
        }
        // Counts are set before the adapter is redrawn, so the rows use the new numbers.
        activity.commentAdapter.setCounts(commentCount, totalComment);
        activity.commentAdapter.notifyDataSetChanged();

        activity.retryView.setVisibility(View.GONE);
        activity.showLoading(false);

        // Both branches reset the index to 0; only the empty view differs.
        if (hasComments) {
            activity.onIndexChanged(0);
            activity.showEmptyView(false);
        } else {
            activity.onIndexChanged(0);
            activity.showEmptyView(true);
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        activity.commentListView.stopLoading();
        // Resetting the list id lets BookCommentLoadMoreListener start requests again.
        activity.listRequestId = -1;

        activity.retryView.setVisibility(View.VISIBLE);
        activity.showLoading(false);
    }
}
