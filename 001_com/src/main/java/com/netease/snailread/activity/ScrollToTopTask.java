package com.netease.snailread.activity;

import com.netease.snailread.adapter.BookReviewDetailAdapter;
import com.netease.snailread.entity.BookReviewBookItem;
import com.netease.snailread.entity.BookReviewImageItem;
import com.netease.snailread.entity.BookReviewItem;
import com.netease.snailread.prefs.AppPreferences;

import java.util.ArrayList;

/**
 * The review items' taps: a picture opens in the picture viewer, a book opens its detail page,
 * and the "update to see this" item downloads the new version.
 */
class ScrollToTopTask implements BookReviewDetailAdapter.OnBookReviewActionListener {
    final BookReviewDetailActivity activity;

    ScrollToTopTask(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(BookReviewItem bookReviewItem) {
        if (bookReviewItem instanceof BookReviewImageItem) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(((BookReviewImageItem) bookReviewItem).getImageUrl());
            ImagePreviewActivity.startForUrls(activity, urls, 0);
        }
    }

    @Override
    public void onBookItemClick(BookReviewBookItem bookReviewBookItem) {
        if (bookReviewBookItem != null && bookReviewBookItem.getBookId() != null) {
            BookDetailActivity.launch(activity, bookReviewBookItem.getBookId());
        }
    }

    @Override
    public void onUpdateClick() {
        activity.downloadUpdate(AppPreferences.getUpAppUrl());
    }
}
