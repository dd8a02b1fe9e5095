package com.netease.snailread.activity;

import android.support.v7.widget.RecyclerView;

import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailFragmentScrollListener
        implements BookDetailBaseFragment.OnPageScrollListener {
    final BookDetailActivity activity;

    BookDetailFragmentScrollListener(BookDetailActivity bookdetailactivity) {
        super();
        activity = bookdetailactivity;
    }

    @Override
    public void onScrollPositionChanged(int i, int j, int k) {
        if (k == 0)
            return;

        int scrollY = activity.contentScrollView.getScrollY();
        int tabHeight = activity.tabBar.getHeight();
        // largest scroll offset before the tab bar reaches the top
        int maxScroll = activity.contentScrollView.getHeight() - tabHeight;
        if (k < 0) {
            if (i - j >= maxScroll)
                return;
            k = i - j - scrollY;
            if (k + scrollY <= 0)
                k = 0 - scrollY;
        } else {
            if (scrollY == maxScroll)
                return;
            if (scrollY + k > maxScroll)
                k = maxScroll - scrollY;
        }
        int offset = j == i ? -scrollY : k;
        activity.contentScrollView.scrollBy(0, offset);
        if (activity.contentScrollView.getScrollY() == maxScroll)
            activity.tvTitle.setText(activity.bookTitle);
        else
            activity.tvTitle.setText("");
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerview, int i) {
    }
}
