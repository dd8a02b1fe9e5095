/*
 * Hosts a two-page ViewPager with one TextView tab per page, linked through a SlidePageIndicator,
 * and remembers the open page across launches. A DataRepository listener is added in onCreate and
 * removed in onDestroy, so it is registered only while the screen exists. loadData builds the
 * adapter, the tabs and the indicator, then restores the page saved in AppPreferences. onDestroy
 * writes lastTab back. tabCounts and updateTabTitles add a count to each tab's title.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.activity.base.BaseActivity2;
import com.netease.snailread.adapter.BookReviewManagerAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.pageindicator.SlidePageIndicator;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class BookReviewManagerActivity extends BaseActivity2 implements View.OnClickListener {

    private String[] tabTitles;

    private TextView storeTab;

    private TextView mineTab;

    private BookReviewManagerAdapter adapter;

    private List<TextView> tabViews;

    View sendMomentsButton;

    private ViewPager viewPager;

    /**
     * One count per tab, in the same order as tabViews; any value of 0 or less, such as the
     * initial -1, shows the plain title.
     */
    int[] tabCounts = {-1, -1};

    /**
     * Written to AppPreferences in onDestroy and read back by loadData on the next launch.
     */
    int lastTab = 0;

    private View.OnClickListener tabClickListener = new BookReviewManagerClickListener(this);

    private ViewPager.OnPageChangeListener pageChangeListener = new BookReviewManagerPageListener(this);

    private ResponseCallback dataListener = new BookReviewManagerBroadcastReceiver(this);

    public static void start(Context context) {
        Intent intent = new Intent(context, BookReviewManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_review_manager;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeListener in onDestroy so the repository does not keep calling this
        // screen after it is gone.
        DataRepository.getInstance().addListener(dataListener);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewSafely(R.id.viewpager_container);
        View backButton = findViewSafely(R.id.iv_back);
        backButton.setOnClickListener(tabClickListener);
        sendMomentsButton = findViewSafely(R.id.iv_send_moments);
        sendMomentsButton.setOnClickListener(tabClickListener);
        SkinManager.getInstance().refreshView(sendMomentsButton);
    }

    @Override
    protected void loadData() {
        // Must be filled before updateTabTitles runs, which indexes it by the same positions as
        // tabViews.
        tabTitles = new String[]{getString(R.string.activity_book_review_title_store),
                getString(R.string.activity_book_review_title_my)};
        adapter = new BookReviewManagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        storeTab = (TextView) findViewById(R.id.tv_favorite);
        mineTab = (TextView) findViewById(R.id.tv_mine);

        storeTab.setText(R.string.activity_book_review_title_store);
        mineTab.setText(R.string.activity_book_review_title_my);

        storeTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        tabViews = new ArrayList<>();
        tabViews.add(storeTab);
        tabViews.add(mineTab);

        SlidePageIndicator indicator = (SlidePageIndicator) findViewById(R.id.slide_indicator);
        indicator.addItemViews(tabViews);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);

        // Restore the tab that was open when the screen was last closed
        int position = AppPreferences.getBookReviewPosition();
        // A saved page above 0 is jumped to without animation. Otherwise the pager stays on page 0
        // and only the first tab's highlight is set here.
        if (position > 0) {
            viewPager.setCurrentItem(position, false);
        } else {
            selectTab(0);
        }
    }

    @Override
    protected ResponseCallback getResponseCallback() {
        return null;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(dataListener);
        AppPreferences.setBookReviewPosition(lastTab);
    }

    /**
     * Assumes exactly two tabs: 1 - index is the other one, so index must be 0 or 1. For example,
     * 0 selects the store tab and deselects the mine tab.
     */
    final void selectTab(int index) {
        tabViews.get(index).setSelected(true);
        tabViews.get(1 - index).setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_mine, including tv_favorite, maps to page 0.
        int current = 0;
        switch (v.getId()) {
            case R.id.tv_mine:
                current = 1;
                break;
            default:
                break;
        }
        viewPager.setCurrentItem(current);
    }

    final void updateTabTitles() {
        int count = tabViews.size();
        for (int i = 0; i < count; i++) {
            TextView tabView = tabViews.get(i);
            // Example: with tabCounts {12, -1}, the first tab shows its title followed by the
            // formatted count, and the second shows only its title.
            if (tabCounts[i] > 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(tabTitles[i]);
                // The span starts at the title's length, so only the appended count text gets the
                // smaller size.
                int start = ssb.length();
                ssb.append(getString(R.string.activity_book_review_title_num, JsonUtils.formatCount(tabCounts[i])));
                // The size is converted from 14sp to pixels first, which is why the span's dip
                // flag is false.
                ssb.setSpan(new AbsoluteSizeSpan(JsonUtils.spToPx(this, 14f), false), start, ssb.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tabView.setText(ssb);
            } else {
                tabView.setText(tabTitles[i]);
            }
        }
    }
}
