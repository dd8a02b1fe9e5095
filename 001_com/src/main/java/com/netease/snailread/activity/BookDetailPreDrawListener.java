/*
 * One-shot pre-draw hook for the book detail screen. Once the content scroll view has been
 * measured, it hands every non-null page fragment the view's height, the current outer scroll
 * offset and the tab bar height.
 */
package com.netease.snailread.activity;

import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailPreDrawListener
        implements android.view.ViewTreeObserver.OnPreDrawListener {
    final BookDetailActivity activity;

    BookDetailPreDrawListener(BookDetailActivity bookDetailActivity) {
        super();
        activity = bookDetailActivity;
    }

    @Override
    public boolean onPreDraw() {
        int height = activity.contentScrollView.getMeasuredHeight();
        // The listener removes itself first, so the work runs on the first draw only; returning
        // true lets that draw proceed.
        activity.contentScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
        java.util.Iterator iterator = activity.pagerAdapter.fragments.iterator();
        do {
            if (!iterator.hasNext())
                break;
            BookDetailBaseFragment fragment = (BookDetailBaseFragment) iterator.next();
            if (fragment != null) {
                fragment.setContainerHeight(height);
                // the pages' lists start below the header, tab bar and indicator that hover above them
                fragment.setScrollY(height);
                activity.applyFragmentScroll(fragment, activity.contentScrollView.getScrollY());
                fragment.setTabHeight(activity.tabBar.getHeight());
            }
        } while (true);
        return true;
    }
}
