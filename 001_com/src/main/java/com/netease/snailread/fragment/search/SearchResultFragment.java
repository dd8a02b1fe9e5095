/*
 * Hosts the book, user, review and question result tabs in a ViewPager, with a slide indicator and
 * four tab labels. The four child fragments are created together in initData, so they are either
 * all null or all present. setKeyword and selectPage store their arguments until that point, and
 * initData applies the stored keyword and page. Having no data of its own, it returns no data
 * listener and hides the loading overlay that the base class shows.
 */
package com.netease.snailread.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.adapter.search.SearchResultViewPagerAdapter;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.fragment.base.BaseFragment2;
import com.netease.snailread.pageindicator.SlidePageIndicator;
import com.netease.snailread.analytics.EventTracker;

public class SearchResultFragment extends BaseFragment2 implements ViewPager.OnPageChangeListener {
    ViewPager viewPager;
    private SlidePageIndicator indicator;

    private SearchResultViewPagerAdapter pagerAdapter;
    private SearchResultBookFragment bookFragment;
    private SearchResultUserFragment userFragment;
    private SearchResultBookReviewFragment reviewFragment;
    private SearchResultQuestionFragment questionFragment;

    private String pendingKeyword;
    private int pendingPage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result;
    }

    @Override
    protected ResponseCallback getDataListener() {
        return null;
    }

    @Override
    protected void initViews() {
        viewPager = findView(R.id.vp_search_result);
    }

    @Override
    protected void initData() {
        bookFragment = new SearchResultBookFragment();
        userFragment = new SearchResultUserFragment();
        reviewFragment = new SearchResultBookReviewFragment();
        questionFragment = new SearchResultQuestionFragment();
        pagerAdapter = new SearchResultViewPagerAdapter(getFragmentManager(), bookFragment, userFragment, reviewFragment, questionFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // With four pages, a limit of 3 keeps every page alive from any position; from page 0, for
        // example, pages 1 to 3 are all within range.
        viewPager.setOffscreenPageLimit(3);

        // Each child's search runs before that child has a view, and each child's search handles
        // the missing view itself.
        if(!TextUtils.isEmpty(pendingKeyword)) {
            bookFragment.search(pendingKeyword);
            userFragment.search(pendingKeyword);
            reviewFragment.search(pendingKeyword);
            questionFragment.search(pendingKeyword);
        }

        // initData runs inside onCreateView, before onViewCreated, so the stored page is applied
        // here and again in onViewCreated.
        viewPager.setCurrentItem(pendingPage, false);

        indicator = findView(R.id.slide_indicator);
        indicator.setViewPager(viewPager);
        findView(R.id.tv_book).setOnClickListener(tabClickListener);
        findView(R.id.tv_book_review).setOnClickListener(tabClickListener);
        findView(R.id.tv_question).setOnClickListener(tabClickListener);
        findView(R.id.tv_user).setOnClickListener(tabClickListener);
        hideLoading();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setCurrentItem(pendingPage, false);
    }

    /**
     * Each check falls back to pendingKeyword when its child is null; because all four children
     * are created together, the four checks agree.
     */
    public void setKeyword(String keyword) {
        if(bookFragment == null) {
            pendingKeyword = keyword;
        } else {
            bookFragment.search(keyword);
        }
        if(reviewFragment == null) {
            pendingKeyword = keyword;
        } else {
            reviewFragment.search(keyword);
        }
        if(questionFragment == null) {
            pendingKeyword = keyword;
        } else {
            questionFragment.search(keyword);
        }
        if(userFragment == null) {
            pendingKeyword = keyword;
        } else {
            userFragment.search(keyword);
        }
    }

    /**
     * Before initViews has run, the target is stored and later applied by initData and
     * onViewCreated.
     */
    public void selectPage(int target) {
        if(viewPager != null) {
            viewPager.setCurrentItem(target, false);
        } else {
            pendingPage = target;
        }
    }

    /**
     * Field initializers run at construction, so this listener already exists when initData
     * attaches it, even though it is declared below.
     */
    private View.OnClickListener tabClickListener = new SearchResultTabClickListener(this);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions 0, 1 and 2 each have their own branch; 3 and any higher index use the last
        // one.
        if(position == 0) {
            EventTracker.logEvent("", new String[0]);
        } else if(position == 1) {
            EventTracker.logEvent("", new String[0]);
        } else if(position == 2) {
            EventTracker.logEvent("", new String[0]);
        } else {
            EventTracker.logEvent("", new String[0]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
