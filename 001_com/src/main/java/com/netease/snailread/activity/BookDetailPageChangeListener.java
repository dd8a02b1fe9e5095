package com.netease.snailread.activity;

import android.support.v4.view.ViewPager;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailPageChangeListener implements ViewPager.OnPageChangeListener {
    final BookDetailActivity activity;

    BookDetailPageChangeListener(BookDetailActivity bookdetailactivity) {
        super();
        activity = bookdetailactivity;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int j) {
    }

    @Override
    public void onPageSelected(int i) {
        activity.detailTab.setSelected(i == 0);
        activity.catalogTab.setSelected(i == 1);

        if (activity.pagerAdapter.fragments.size() < 1) return;

        int j = Math.abs(1 - i);
        BookDetailBaseFragment bookdetailbasefragment = activity.pagerAdapter.fragments.get(i);
        BookDetailBaseFragment bookdetailbasefragment1 = activity.pagerAdapter.fragments.get(j);
        if (bookdetailbasefragment1 != null)
            bookdetailbasefragment1.setContentVisible(false);
        if (bookdetailbasefragment != null) {
            bookdetailbasefragment.setContentVisible(true);
            j = activity.contentScrollView.getScrollY();
            activity.contentScrollView.post(new BookDetailScrollRunnable(this, bookdetailbasefragment, j));
        }

        java.lang.String[] strings = {};
        EventTracker.logEvent(i != 0 ? "" : "", strings);
    }
}
