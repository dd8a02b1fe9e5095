/*
 * Hosts two swipeable tabs of book moments: page 0 is BookMomentsFragment and page 1 is
 * FollowedBookMomentsFragment. Two TextViews act as tab headers. A click on one moves the
 * ViewPager, and page changes reported through the SlidePageIndicator call updateTabSelection to
 * mark the matching header as selected. start passes a bookId and a shelfBookType as extras, and
 * finish reads bookId back to record a tracking event before closing.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.fragment.BaseFragment;
import com.netease.snailread.fragment.BookMomentsFragment;
import com.netease.snailread.fragment.FollowedBookMomentsFragment;
import com.netease.snailread.pageindicator.SlidePageIndicator;
import com.netease.snailread.pageindicator.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookMomentsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private List<TextView> tabViews;
    private SlidePageIndicator pageIndicator;

    private TabPagerAdapter pagerAdapter;

    public static void start(Context context, String bookId, int shelfBookType) {
        Intent intent = new Intent(context, BookMomentsActivity.class);
        intent.putExtra("shelfBookType", shelfBookType);
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_moments);
        initViews();

        onKeyboardVisibilityChanged(true, -1);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_container);
        pageIndicator = (SlidePageIndicator) findViewById(R.id.slide_indicator);

        pagerAdapter = new MomentsPagerAdapter(getSupportFragmentManager());
        TextView tvFollow = (TextView) findViewById(R.id.tv_follow);
        // The activity itself handles header clicks in its onClick override, which maps each
        // header id to a page index.
        tvFollow.setOnClickListener(this);
        tvFollow.setText(getString(R.string.fragment_book_moment));
        TextView tvFriend = (TextView) findViewById(R.id.tv_fans);
        tvFriend.setOnClickListener(this);
        tvFriend.setText(getString(R.string.fragment_followed_book_moment));
        tabViews = new ArrayList<>();
        tabViews.add(tvFollow);
        tabViews.add(tvFriend);

        viewPager.setAdapter(pagerAdapter);
        // The headers are handed to the indicator in page order, so tvFollow sits over page 0 and
        // tvFriend over page 1.
        pageIndicator.addItemViews(tabViews);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);

        findViewById(R.id.iv_back).setOnClickListener(new BookMomentsBackClickListener(this));

        // The first header is marked here because a ViewPager does not report its starting page
        // through onPageSelected.
        updateTabSelection(0);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below only reacts to the two tab
        // headers and ignores every other id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_follow:
                if(viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_fans:
                if(viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Works only for index 0 or 1: 1 - index picks the other header, so index 1 selects tvFriend
     * and clears tvFollow, and any other index would throw from the list.
     */
    private void updateTabSelection(int index) {
        if(tabViews != null) {
            tabViews.get(index).setSelected(true);
            tabViews.get(1-index).setSelected(false);
        }
    }

    @Override
    public void finish() {
        // The tracking event fires on every path that calls finish, including the back icon;
        // bookId is null if the activity was started without that extra.
        Intent intent = getIntent();
        String bookId = intent.getStringExtra("bookId");
        EventTracker.trackCommon13(bookId);
        super.finish();
    }

    /**
     * Builds a new fragment each time the pager asks for one, marked for lazy loading and flagged
     * as not yet loaded.
     */
    class MomentsPagerAdapter extends TabPagerAdapter {

        public MomentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new BookMomentsFragment();
                    fragment.setLazyLoadEnabled(true);
                    fragment.setDataLoaded(false);
                    break;
                case 1:
                    fragment = new FollowedBookMomentsFragment();
                    fragment.setLazyLoadEnabled(true);
                    fragment.setDataLoaded(false);
                    break;
            }
            // Positions other than 0 and 1 would return null; getCount keeps the pager from asking
            // for them.
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the two headers, because updateTabSelection assumes exactly two
            // pages.
            return 2;
        }
    }

}
