/*
 * Keeps the outer content scroll view in step with the list scrolling inside a detail page. The
 * header scrolls away until the tab bar reaches the top, and the book title appears in the bar
 * only when the view sits at that limit. A defaultOffset of 0 means there is nothing to move.
 */
package com.netease.snailread.activity;

import android.support.v7.widget.RecyclerView;

import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailFragmentScrollListener
        implements BookDetailBaseFragment.OnPageScrollListener {
    final BookDetailActivity activity;

    BookDetailFragmentScrollListener(BookDetailActivity bookDetailActivity) {
        super();
        activity = bookDetailActivity;
    }

    @Override
    public void onScrollPositionChanged(int listScrollY, int firstTop, int defaultOffset) {
        if (defaultOffset == 0)
            return;

        int scrollY = activity.contentScrollView.getScrollY();
        int tabHeight = activity.tabBar.getHeight();
        // largest scroll offset before the tab bar reaches the top
        int maxScroll = activity.contentScrollView.getHeight() - tabHeight;
        // Scrolling back: with list scroll 300, firstTop 0 and scrollY 500, the offset is
        // 300-0-500 = -200, moving the outer view to 300. An offset that would take it to 0 or
        // below is clamped to -scrollY.
        if (defaultOffset < 0) {
            if (listScrollY - firstTop >= maxScroll)
                return;
            defaultOffset = listScrollY - firstTop - scrollY;
            if (defaultOffset + scrollY <= 0)
                defaultOffset = 0 - scrollY;
        } else {
            if (scrollY == maxScroll)
                return;
            // Scrolling forward is clamped at maxScroll: with maxScroll 600, scrollY 550 and an
            // offset of 100, the offset becomes 50.
            if (scrollY + defaultOffset > maxScroll)
                defaultOffset = maxScroll - scrollY;
        }
        // When firstTop equals listScrollY, the outer view is scrolled all the way back to 0.
        int offset = firstTop == listScrollY ? -scrollY : defaultOffset;
        activity.contentScrollView.scrollBy(0, offset);
        if (activity.contentScrollView.getScrollY() == maxScroll)
            activity.tvTitle.setText(activity.bookTitle);
        else
            activity.tvTitle.setText("");
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}
