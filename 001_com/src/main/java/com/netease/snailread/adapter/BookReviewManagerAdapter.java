/*
 * Provides the two tabs of a review manager pager, each a BookReviewManagerFragment whose
 * arguments set the "is_my_own_book_review" flag. Each fragment is created on first request and
 * then cached, so the pager always gets the same two instances.
 */
package com.netease.snailread.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.netease.snailread.fragment.BookReviewManagerFragment;
import com.netease.snailread.pageindicator.TabPagerAdapter;

public class BookReviewManagerAdapter extends TabPagerAdapter {

    /**
     * Created lazily in getItem and kept for the life of the adapter.
     */
    private BookReviewManagerFragment allReviewsFragment;
    private BookReviewManagerFragment ownReviewsFragment;

    final private int tabCount = 2;
    final private int allTabIndex = 0;
    final private int ownTabIndex = 1;

    public BookReviewManagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        if (i == allTabIndex) {
            if (allReviewsFragment == null) {
                allReviewsFragment = new BookReviewManagerFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("is_my_own_book_review", false);
                allReviewsFragment.setArguments(arguments);
            }
            return allReviewsFragment;
        } else {
            if (ownReviewsFragment == null) {
                ownReviewsFragment = new BookReviewManagerFragment();

                Bundle arguments = new Bundle();
                arguments.putBoolean("is_my_own_book_review", true);
                ownReviewsFragment.setArguments(arguments);
            }
            return ownReviewsFragment;
        }
    }

    @Override
    public int getCount() {
        // Fixed at 2 and matching the two cached fragments.
        return tabCount;
    }
}
