package com.netease.snailread.activity;

import com.netease.snailread.fragment.BookDetailBaseFragment;

class BookDetailScrollRunnable
        implements Runnable {
    final BookDetailBaseFragment fragment;
    final int scrollY;
    final BookDetailPageChangeListener owner;

    BookDetailScrollRunnable(BookDetailPageChangeListener bookdetailpagechangelistener, BookDetailBaseFragment bookdetailbasefragment, int i) {
        super();
        owner = bookdetailpagechangelistener;
        fragment = bookdetailbasefragment;
        scrollY = i;
    }

    @Override
    public void run() {
        owner.activity.applyFragmentScroll(fragment, scrollY);
    }
}
