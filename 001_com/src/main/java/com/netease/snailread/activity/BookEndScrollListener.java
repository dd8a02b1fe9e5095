/*
 * Watches a list's scrolling. Whenever the list reports its last item as visible, each child of
 * the related review list that implements Exposable is asked to check its exposure.
 */
package com.netease.snailread.activity;

import android.widget.AbsListView;

import com.netease.exposurestatis.Exposable;

class BookEndScrollListener
        implements android.widget.AbsListView.OnScrollListener {
    final BookEndActivity activity;

    BookEndScrollListener(BookEndActivity bookEndActivity) {
        super();
        activity = bookEndActivity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // once the last item is visible, let every exposable child report itself
        if (firstVisibleItem + visibleItemCount - 1 >= totalItemCount - 1) {
            // With firstVisibleItem 5, 4 visible items and 9 in total, 5+4-1 = 8 reaches 8 and the
            // loop runs. It repeats on every scroll callback while the end stays in view, walking
            // the children from last to first.
            for (int i = -1 + activity.relatedReviewList.getChildCount(); i >= 0; i--)
                if (activity.relatedReviewList.getChildAt(i) instanceof Exposable)
                    ((Exposable) activity.relatedReviewList.getChildAt(i)).checkExposure();
        }
    }
}
