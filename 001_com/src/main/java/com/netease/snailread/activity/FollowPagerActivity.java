/*
 * Shows two pages for one user uuid: the users they follow and their fans. Each page is a
 * FollowPagerFragment that receives the uuid and an as_follower flag. A SlidePageIndicator ties
 * the two tab TextViews to the ViewPager. Tab taps and page changes keep the tab selection and the
 * pager in step. updateTabTitles renders the per-tab counts in tabCounts, and onPageSelected shows
 * newFollowerCount once when the fans page opens. When the uuid matches the session, onCreate
 * requests the follower count since the last stored time and then stores the current time.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.fragment.FollowPagerFragment;
import com.netease.snailread.fragment.base.BaseFragment2;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.pageindicator.SlidePageIndicator;
import com.netease.snailread.pageindicator.TabPagerAdapter;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表界面
 */
public class FollowPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * These are pager positions and also indexes into tabViews, tabTitles and tabCounts.
     */
    public static final int FOLLOWERS = 0;
    public static final int FANS = 1;

    /**
     * 启动
     *
     * @param context             Context
     * @param uuid                String
     * @param isNeedJumpToFollower boolean
     */
    public static void start(Context context, String uuid, boolean isNeedJumpToFollower) {
        // Passes the uuid and whether to open on the fans page; readIntent reads the same keys.
        Intent propel = new Intent(context, FollowPagerActivity.class);
        propel.putExtra("follower_uuid", uuid);
        propel.putExtra("is_need_jump_to_follower", isNeedJumpToFollower);
        context.startActivity(propel);
    }

    // pager
    ViewPager viewPager;
    // 适配器
    TabPagerAdapter pagerAdapter;

    // 用户uuid
    public String followerUuid = "";

    // 是否直接跳转到第二个tab
    private boolean jumpToFollower = false;

    // tabs
    private List<TextView> tabViews;
    // 我关注的tab
    private TextView followTab;
    // 我的粉丝tab
    private TextView fansTab;
    // 标题名
    private String[] tabTitles;

    // 各tab计数
    int[] tabCounts = new int[]{-1, -1};
    // 新增关注数目
    int newFollowerCount = 0;

    // 用户uuid是否为空
    private boolean uuidEmpty = false;

    // 数据监听回掉
    private ResponseCallback dataListener = new FollowPagerCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        // Uses the activity_book_moments layout for its pager, tabs and indicator.
        setContentView(R.layout.activity_book_moments);

        // Registered here and removed in onDestroy.
        DataRepository.getInstance().addListener(dataListener);

        // 获取FollowerUUID和JumpToFollower
        readIntent();

        // The title order matches tabViews: index 0 is the follow tab, index 1 the fans tab.
        tabTitles = new String[]{getString(R.string.activity_follow_pager_title_his), getString(R.string.activity_follow_pager_title_my)};

        initViews();

        onKeyboardVisibilityChanged(true, Color.WHITE);

        // 如果是自己的话，更新上次获取关注的时间
        if (UserSession.getInstance().matchesToken(followerUuid)) {
            // 以上次获取的时间请求关注计数
            DataRepository.getInstance().requestFollowerCount(AppPreferences.getLastTimeGetFollowCount());
            // 设置为当前最新的时间戳
            AppPreferences.setLastTimeGetFollowCount(System.currentTimeMillis());
        }
    }

    /**
     * 在Intent中获取用户UUID
     */
    private void readIntent() {
        // A missing or empty uuid closes the activity, and so does any exception thrown while
        // reading the extras.
        try {
            Intent intent = getIntent();
            followerUuid = intent.getStringExtra("follower_uuid");
            jumpToFollower = intent.getBooleanExtra("is_need_jump_to_follower", false);
            if (TextUtils.isEmpty(followerUuid)) {
                finish();
            } else {
                uuidEmpty = followerUuid != null && followerUuid.equals("");
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * view初始化
     */
    private void initViews() {
        // viewpager
        viewPager = (ViewPager) findViewById(R.id.viewpager_container);
        // The adapter reads followerUuid when it creates each page, so readIntent must run before
        // this.
        pagerAdapter = new FollowPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // tab
        followTab = (TextView) findViewById(R.id.tv_follow);
        fansTab = (TextView) findViewById(R.id.tv_fans);

        followTab.setOnClickListener(this);
        fansTab.setOnClickListener(this);

        tabViews = new ArrayList<TextView>();
        tabViews.add(followTab);
        tabViews.add(fansTab);

        // indicator
        SlidePageIndicator indicator = (SlidePageIndicator) findViewById(R.id.slide_indicator);
        // The indicator takes the tabs in list order, so tab index equals pager position.
        indicator.addItemViews(tabViews);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);

        // 初始化后退键
        findViewById(R.id.iv_back).setOnClickListener(new FollowPagerBackListener(this));

        // 如果需要直接跳转到fans列表
        if (jumpToFollower) {
            // Opens directly on the fans page with no scroll animation.
            viewPager.setCurrentItem(1, false);
        }
    }

    // 选中一个tab
    private void selectTab(int index) {
        // Relies on exactly two tabs: 1 - index is the other tab. For example, index 0 selects the
        // follow tab and deselects the fans tab.
        tabViews.get(index).setSelected(true);
        tabViews.get(1 - index).setSelected(false);
    }

    // 刷新tab标题，计数大于0时在标题后附加计数
    final void updateTabTitles() {
        // A count appears only when it is above 0, so both the initial -1 and 0 show the bare
        // title. For example, tabCounts[0] = 25 appends the formatted count after the title at 12
        // dip, while the title keeps its normal size.
        int size = tabViews.size();
        for (int i = 0; i < size; i++) {
            TextView tab = tabViews.get(i);
            if (tabCounts[i] > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(tabTitles[i]);
                int start = builder.length();
                boolean fansOfEmptyUuid = i == 1 && uuidEmpty;
                builder.append(getString(R.string.activity_book_review_title_num,
                        JsonUtils.formatCount(tabCounts[i], fansOfEmptyUuid)));
                builder.setSpan(new AbsoluteSizeSpan(12, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tab.setText(builder);
            } else {
                tab.setText(tabTitles[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any id other than tv_fans, including tv_follow, goes to the first page.
        switch (v.getId()) {
            case R.id.tv_follow:
            default: {
                viewPager.setCurrentItem(0);
                break;
            }

            case R.id.tv_fans: {
                viewPager.setCurrentItem(1);
                break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // 选中指定的tab
        selectTab(position);

        // New follower count is shown once, when the fans page is selected, and is then set to 0
        // so it does not appear again.
        if (position == 1) {
            if (newFollowerCount > 0) {
                ToastUtils.showToast(this, String.format(getString(R.string.activity_new_follow), newFollowerCount));
                newFollowerCount = 0;
            }

            EventTracker.logEvent("", new String[0]);
        } else {
            EventTracker.logEvent("", new String[0]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DataRepository.getInstance().removeListener(dataListener);
    }

    /**
     * 适配器
     */
    class FollowPagerAdapter extends TabPagerAdapter {

        public FollowPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both pages use the same fragment class; only the as_follower flag differs, true for
            // FOLLOWERS and false for FANS.
            BaseFragment2 fragment = new FollowPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("follower_uuid", followerUuid);
            switch (position) {
                case FOLLOWERS: {
                    bundle.putBoolean("as_follower", true);
                    break;
                }

                case FANS: {
                    bundle.putBoolean("as_follower", false);
                    break;
                }
            }

            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two tabs.
            return 2;
        }

    }

    @Override
    public void finish() {
        // Tracking runs before super.finish on every finish call, including those made from
        // readIntent.
        final String id = FollowPagerActivity.this.getIntent().getStringExtra("bookId");
        EventTracker.trackCommon13(id);
        super.finish();
    }

}
