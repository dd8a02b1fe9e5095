package com.netease.snailread.activity;

import android.widget.AbsListView;

import com.netease.exposurestatis.Exposable;

class BookEndScrollListener
        implements android.widget.AbsListView.OnScrollListener {
    final BookEndActivity activity;

    BookEndScrollListener(BookEndActivity bookendactivity) {
        super();
        activity = bookendactivity;
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i) {
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k) {
        // once the last item is visible, let every exposable child report itself
        if (i + j - 1 >= k - 1) {
            for (int l = -1 + activity.relatedReviewList.getChildCount(); l >= 0; l--)
                if (activity.relatedReviewList.getChildAt(l) instanceof Exposable)
                    ((Exposable) activity.relatedReviewList.getChildAt(l)).checkExposure();
        }
    }
}
