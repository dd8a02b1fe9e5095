/*
 * Hosts two tabs in a ViewPager with a round tab indicator: a moments list and a read-leader page.
 * It also shows the user's avatar, a message dot, and one action button whose icon and visibility
 * follow the selected tab. A data callback and an IM unread listener are registered in onCreate
 * and removed in onDestroy. updateMessageNotify shows the dot whenever the push count plus the IM
 * unread count is above zero. On the first open, a runnable posted to the ViewPager handles
 * switching tabs.
 */
package com.netease.snailread.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.snailread.R;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.guide.GuidePopup;
import com.netease.snailread.im.ImManager;
import com.netease.snailread.listener.IntListener;
import com.netease.snailread.pageindicator.RoundTabPageIndicator;
import com.netease.snailread.pageindicator.TabPagerAdapter;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.url.ImageUrlHelper;
import com.netease.view.UrlImageView;

import java.util.ArrayList;

@Deprecated
public class LeadReadFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View rootView;

    ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private RoundTabPageIndicator tabIndicator;

    private boolean initialized;

    private ImageView sendMomentsButton;

    /**
     * Mirrors the last position passed to onPageSelected. refreshUserState reads it to decide
     * whether to touch the button.
     */
    int currentTab=0;

    //上次点击时间
    private long lastClickTime = -1;

    /**
     * A guide popup that onPause dismisses and clears, so it does not stay on screen after the
     * fragment is paused.
     */
    private GuidePopup pendingWork = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataRepository.getInstance().addListener(userListener);
        ImManager.addListener(unreadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lead_read, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pendingWork != null){
            pendingWork.dismiss();
            // Clearing the field means a later pause does not dismiss the same popup again.
            pendingWork = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(userListener);
        ImManager.removeListener(unreadListener);

    }

    private IntListener unreadListener = new LeadReadBadgeListener(this);

    private ResponseCallback userListener = new LeadReadCallback(this);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (currentTab == 0) {
            }
            // The message dot is recomputed each time this fragment becomes visible.
            updateMessageNotify();
        }
    }

    private void initViews(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_container);
        tabIndicator = (RoundTabPageIndicator) rootView.findViewById(R.id.tab_indicator);
        // The child fragment manager is used because the tab pages are fragments nested inside
        // this one.
        pagerAdapter = new LeadTabAdapter(getChildFragmentManager());
        ArrayList<String> titles = new ArrayList<String>(2);
        titles.add(getString(R.string.fragment_leadread_tab_moments));
        titles.add(getString(R.string.fragment_leadread_tab_readleader));
        pagerAdapter.addTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean("key_is_first_open")) {
            // Posting delays the tab switch until after the current message, by which time the
            // adapter and indicator set above are attached.
            viewPager.post(new LeadReadTabSwitchRunnable(this));
        }
        sendMomentsButton = (ImageView) rootView.findViewById(R.id.iv_send_moments);
        sendMomentsButton.setOnClickListener(new LeadReadClickListener(this));

        rootView.findViewById(R.id.rl_avatar);
        userIcon = (UrlImageView) rootView.findViewById(R.id.url_image_view_user_icon);
        messageNotifyView = rootView.findViewById(R.id.view_message_notify);

        // sendMomentsButton and userIcon are assigned above because refreshUserState uses both.
        refreshUserState();

        initialized = true;
    }

    private UrlImageView userIcon;

    View messageNotifyView;

    /**
     * A 500 ms debounce. lastClickTime starts at -1, so the first click always passes, and a
     * rejected click leaves it unchanged. For example, a click at 1000 is accepted, one at 1300 is
     * rejected, and one at 1600 is accepted.
     */
    final boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Button visibility changes here only on tab 0, where it depends on authentication. On tab 1,
     * onPageSelected keeps the button visible.
     */
    final void refreshUserState() {
        loadUserAvatar();
        if (currentTab == 0) {
            sendMomentsButton.setVisibility(UserSession.getInstance().isAuthenticated() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * For a logged-in user with info, the old bitmap is cleared before the new icon url is set.
     * When logged out, the icon is cleared. If the user is logged in but the info is null, nothing
     * changes.
     */
    private void loadUserAvatar() {
        if (UserSession.getInstance().isLoggedIn()) {
            UserInfo userInfo = UserSession.getInstance().getUserInfo();
            if (userInfo != null) {
                userIcon.setImageBitmapSkipLayout(null, true);
                userIcon.setImageNeedBackground(true);
                userIcon.setProperty(2, -1, -1, 1, 0);
                userIcon.setIconUrl(ImageUrlHelper.toUserIconUrl(userInfo.getImageUrl()));
            }
        } else {
            userIcon.setImageDrawableSkipLayout(null, false);
        }
    }

    /**
     * Returns 1 when logged in. Otherwise it launches the login screen with request code 12121 and
     * returns -1.
     */
    final int ensureLoggedIn() {
        if (UserSession.getInstance().isLoggedIn()) {
            return 1;
        } else {
            LoginActivity.launchForResult(getActivity(), 12121);
            return -1;
        }
    }

    /**
     * Always has exactly two pages. getItem creates a fresh fragment, with lazy loading enabled
     * and marked as not yet loaded. Positions other than 0 and 1 would return null, but getCount
     * keeps the pager within those two.
     */
    class LeadTabAdapter extends TabPagerAdapter {

        public LeadTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    baseFragment = MyDynamicsFragment.newInstance(true);
                    baseFragment.setLazyLoadEnabled(true);
                    baseFragment.setDataLoaded(false);
                    break;
                case 1:
                    baseFragment = new ReadLeaderFragment();
                    baseFragment.setLazyLoadEnabled(true);
                    baseFragment.setDataLoaded(false);
                    break;
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /*
    *
    * ViewPager pagerlistener
    * */
    @Override
    public void onPageSelected(int position) {
        // Tab 0 shows the send icon only to authenticated users. Tab 1 shows the search icon to
        // everyone.
        currentTab = position;
        switch (position) {
            case 0:
                sendMomentsButton.setImageResource(R.drawable.send_moments_icon);
                sendMomentsButton.setVisibility(UserSession.getInstance().isAuthenticated() ? View.VISIBLE : View.GONE);
                break;
            case 1:
                sendMomentsButton.setImageResource(R.drawable.search_user_icon);
                sendMomentsButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The null checks matter because the unread listener is added in onCreate, before onCreateView
     * assigns messageNotifyView, so it can call this method earlier.
     */
    final void updateMessageNotify(){
        if (PushConfig.getInstance().getTotalCount() + ImManager.getUnreadCount() > 0) {
            if(messageNotifyView != null) {
                messageNotifyView.setVisibility(View.VISIBLE);
            }
        } else {
            if(null != messageNotifyView) {
                messageNotifyView.setVisibility(View.GONE);
            }

        }
    }
}
