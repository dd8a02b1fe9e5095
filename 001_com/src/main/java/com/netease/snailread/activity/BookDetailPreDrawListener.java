package com.netease.snailread.activity;

import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailPreDrawListener
        implements android.view.ViewTreeObserver.OnPreDrawListener {
    final BookDetailActivity activity;

    BookDetailPreDrawListener(BookDetailActivity bookdetailactivity) {
        super();
        activity = bookdetailactivity;
    }

    @Override
    public boolean onPreDraw() {
        int height = activity.contentScrollView.getMeasuredHeight();
        activity.contentScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
        java.util.Iterator iterator = activity.pagerAdapter.fragments.iterator();
        do {
            if (!iterator.hasNext())
                break;
            BookDetailBaseFragment bookdetailbasefragment = (BookDetailBaseFragment) iterator.next();
            if (bookdetailbasefragment != null) {
                bookdetailbasefragment.setContainerHeight(height);
                // the pages' lists start below the header, tab bar and indicator that hover above them
                bookdetailbasefragment.setScrollY(height);
                activity.applyFragmentScroll(bookdetailbasefragment, activity.contentScrollView.getScrollY());
                bookdetailbasefragment.setTabHeight(activity.tabBar.getHeight());
            }
        } while (true);
        return true;
    }
}
