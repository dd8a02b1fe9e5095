/*
 * Reacts to a page switch in the book detail pager. It marks the matching tab selected, hides the
 * content of the page left behind and shows the selected one. It then posts a
 * BookDetailScrollRunnable that applies the outer scroll view's current offset to the selected
 * page, so its list lines up with the shared header.
 */
package com.netease.snailread.activity;

import android.support.v4.view.ViewPager;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailPageChangeListener implements ViewPager.OnPageChangeListener {
    final BookDetailActivity activity;

    BookDetailPageChangeListener(BookDetailActivity bookDetailActivity) {
        super();
        activity = bookDetailActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.detailTab.setSelected(position == 0);
        activity.catalogTab.setSelected(position == 1);

        if (activity.pagerAdapter.fragments.size() < 1) return;

        // For pages 0 and 1, 1 - position maps 0 to 1 and 1 to 0, giving the page that was left.
        int otherPosition = Math.abs(1 - position);
        BookDetailBaseFragment selectedFragment = activity.pagerAdapter.fragments.get(position);
        BookDetailBaseFragment otherFragment = activity.pagerAdapter.fragments.get(otherPosition);
        if (otherFragment != null)
            otherFragment.setContentVisible(false);
        if (selectedFragment != null) {
            selectedFragment.setContentVisible(true);
            // The scroll offset is captured now, but it is applied later, when the posted runnable
            // runs on the UI thread.
            activity.contentScrollView.post(new BookDetailScrollRunnable(this, selectedFragment, activity.contentScrollView.getScrollY()));
        }

        java.lang.String[] strings = {};
        EventTracker.logEvent(position != 0 ? "" : "", strings);
    }
}
