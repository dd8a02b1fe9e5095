package com.netease.snailread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.nim.uikit.recent.RecentContactsFragment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.fragment.NoticeFragment;
import com.netease.snailread.fragment.RemindFragment;
import com.netease.snailread.im.ImManager;
import com.netease.snailread.im.UserInfoCache;
import com.netease.snailread.listener.IntListener;
import com.netease.snailread.pageindicator.RoundTabPageIndicator;
import com.netease.snailread.pageindicator.TabPagerAdapter;
import com.netease.snailread.push.PushDataManager;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.StatusBarUtils;

import java.util.ArrayList;

@Deprecated
public class MessageManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, RecentContactsFragment.IIsAuthUser {
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    RoundTabPageIndicator tabIndicator;
    RecentContactsFragment recentContactsFragment = null;

    private ResponseCallback messageCallback = new MessageManagerBroadcastListener(this);
    private IntListener syncCallback = new UnreadCountListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_manager);

        initViews();

        int index = 0;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("init_tab_index", 0);
        } else {
            index = getIntent().getIntExtra("init_tab_index", 0);
        }
        if (index > 0) {
            viewPager.setCurrentItem(index);
        }

        DataRepository.getInstance().addListener(messageCallback);
        ImManager.addListener(syncCallback);

        updateUnreadCount(-1);

        captureScreenshot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void captureScreenshot() {
        handleIntent(null);
    }

    private void handleIntent(Intent prevIntent) {
        Intent intent = (prevIntent == null ? getIntent() : prevIntent);
        try {
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null && messages.size() != 0) {
                viewPager.setCurrentItem(2);
                ImManager.startSession(this, messages.get(0).getSessionId());
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    protected void applyStatusBarStyle() {
        StatusBarUtils.applyStyle(this);
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tabIndicator = (RoundTabPageIndicator) findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager_container);
        pagerAdapter = new MessageTabAdapter(getSupportFragmentManager());
        // 设置标题
        ArrayList<String> titles = new ArrayList<>(3);
        titles.add(getString(R.string.activity_message_manager_tab_remind));
        titles.add(getString(R.string.activity_message_manager_tab_notice));
        titles.add(getString(R.string.activity_message_manager_tab_private_msg));
        pagerAdapter.addTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        // 预加载所有的界面
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                EventTracker.logEvent("", new String[0]);
                break;
            case 1:
                EventTracker.logEvent("", new String[0]);
                break;
            case 2:
                EventTracker.logEvent("", new String[0]);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null && viewPager != null) {
            outState.putInt("init_tab_index", viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(messageCallback);
        ImManager.removeListener(syncCallback);
    }

    @Override
    public boolean isAuthUser(String accountId) {
        UserInfo info = UserInfoCache.getInstance().getUser(accountId);
        return info != null && info.isAuthUser();
    }

    class MessageTabAdapter extends TabPagerAdapter {

        public MessageTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            switch (i) {
                case 0:
                    RemindFragment remindFragment = new RemindFragment();
                    remindFragment.setLazyLoadEnabled(true);
                    remindFragment.setDataLoaded(false);
                    fragment = remindFragment;
                    break;
                case 1:
                    NoticeFragment noticeFragment = new NoticeFragment();
                    noticeFragment.setLazyLoadEnabled(true);
                    noticeFragment.setDataLoaded(false);
                    fragment = noticeFragment;
                    break;
                case 2:
                    recentContactsFragment = new RecentContactsFragment();
                    recentContactsFragment.setCallback(new RecentContactsCallback(MessageManagerActivity.this));
                    fragment = recentContactsFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    final void refreshBadges() {
        int count = PushDataManager.getInstance().getPageCount();
        if (tabIndicator != null) {
            tabIndicator.setBadgeCount(0, count);
        }

        count = PushDataManager.getInstance().getTipCount();
        if (tabIndicator != null) {
            tabIndicator.setBadgeCount(1, count);
        }
    }

    public void updateUnreadCount(int count) {
        if (tabIndicator != null) {
            if (-1 == count) {
                count = ImManager.getUnreadCount();
            }
            tabIndicator.setBadgeCount(2, count);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 0) {
                PushDataManager.getInstance().resetPage();
                DataRepository.getInstance().postMessage(250, null);
            } else if (viewPager.getCurrentItem() == 1) {
                PushDataManager.getInstance().resetTip();
                DataRepository.getInstance().postMessage(250, null);
            }
        }
    }

}
