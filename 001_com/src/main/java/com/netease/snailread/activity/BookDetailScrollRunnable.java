/*
 * Deferred task posted by BookDetailPageChangeListener. When run, it applies the outer scroll
 * offset captured at posting time to the newly selected page fragment.
 */
package com.netease.snailread.activity;

import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailScrollRunnable
        implements Runnable {
    final BookDetailBaseFragment fragment;
    final int scrollY;
    final BookDetailPageChangeListener owner;

    BookDetailScrollRunnable(BookDetailPageChangeListener listener, BookDetailBaseFragment targetFragment, int targetScrollY) {
        super();
        owner = listener;
        fragment = targetFragment;
        scrollY = targetScrollY;
    }

    @Override
    public void run() {
        owner.activity.applyFragmentScroll(fragment, scrollY);
    }
}
