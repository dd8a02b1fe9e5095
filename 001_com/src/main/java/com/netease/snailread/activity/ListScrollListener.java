package com.netease.snailread.activity;

import android.text.TextUtils;
import android.widget.AbsListView;

import com.netease.snailread.callback.DataRepository;

/**
 * Asks for the author's next page of books when the list is scrolled to its last row.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
    final AuthorInfoActivity activity;

    ListScrollListener(AuthorInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !activity.loadingMore && !TextUtils.isEmpty(activity.nextUrl)) {
            activity.loadingMore = true;
            DataRepository.getInstance().requestAuthorUrl(activity.nextUrl);
        }
    }
}
