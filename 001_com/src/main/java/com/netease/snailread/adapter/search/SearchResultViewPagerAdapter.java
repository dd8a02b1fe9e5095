/*
 * Supplies the four search result tabs to a ViewPager: books, book reviews, questions and users,
 * in that position order. The caller builds the fragments and hands them in, so getItem only
 * returns the stored instance for a position. getPageTitle maps the same positions to string
 * resources.
 */
package com.netease.snailread.adapter.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.fragment.base.BaseFragment2;
import com.netease.snailread.fragment.search.SearchResultBookFragment;
import com.netease.snailread.fragment.search.SearchResultBookReviewFragment;
import com.netease.snailread.fragment.search.SearchResultQuestionFragment;
import com.netease.snailread.fragment.search.SearchResultUserFragment;

public class SearchResultViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed at four. It must match the cases in getItem and getPageTitle, or the pager would ask
     * for a position that yields null.
     */
    private final int pageCount = 4;
    private SearchResultBookFragment bookFragment;
    private SearchResultUserFragment userFragment;
    private SearchResultBookReviewFragment bookReviewFragment;
    private SearchResultQuestionFragment questionFragment;

    public SearchResultViewPagerAdapter(FragmentManager fm,
                                        SearchResultBookFragment bookFragment,
                                        SearchResultUserFragment userFragment,
                                        SearchResultBookReviewFragment bookReviewFragment,
                                        SearchResultQuestionFragment questionFragment) {
        super(fm);
        this.bookFragment = bookFragment;
        this.userFragment = userFragment;
        this.bookReviewFragment = bookReviewFragment;
        this.questionFragment = questionFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 fall through the switch and return null.
        BaseFragment2 fragment = null;

        // This order, for example position 2 for questions, is the same order used for titles
        // below, so reordering tabs means changing both switches together.
        switch (position) {
            case 0:
                fragment = bookFragment;
                break;
            case 1:
                fragment = bookReviewFragment;
                break;
            case 2:
                fragment = questionFragment;
                break;
            case 3:
                fragment = userFragment;
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An unknown position gets an empty title instead of null.
        String title = "";

        switch (position) {
            case 0:
                title = AppContext.getContext().getString(R.string.search_title_book);
                break;
            case 1:
                title = AppContext.getContext().getString(R.string.search_title_book_review);
                break;
            case 2:
                title = AppContext.getContext().getString(R.string.search_title_question);
                break;
            case 3:
                title = AppContext.getContext().getString(R.string.search_title_user);
                break;
        }

        return title;
    }
}
