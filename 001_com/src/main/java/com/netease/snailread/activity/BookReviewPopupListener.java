package com.netease.snailread.activity;

import com.netease.snailread.view.book.ShareMenuPopupWindow;

/**
 * The review's share menu: the chosen target (1 WeChat friends, 2 WeChat timeline, 3 Weibo)
 * shares the review's link.
 */
class BookReviewPopupListener implements ShareMenuPopupWindow.OnItemClickedListener {
    final BookReviewDetailActivity activity;

    BookReviewPopupListener(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int itemType) {
        activity.pendingText = activity.buildShareContent(itemType, null);
        if (activity.bookPopup != null) {
            activity.bookPopup.dismiss();
        }
    }
}
