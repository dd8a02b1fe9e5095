/*
 * Builds the account side menu: the profile header, counts for notes, messages and follows, coins
 * and reading time, an invite entry, and links to settings and other screens. onCreateView
 * registers listeners, binds the views, starts the requests and posts a delayed refresh. onResume
 * and setUserVisibleHint refresh the counts, and onDestroy removes what was registered.
 * UserSession drives each branch: isLoggedIn gates messages and notes, while isFreeAccount gates
 * profile, follow, book-list and invite actions. The combined unread total is pushed to
 * HomeMainActivity as its badge.
 */
package com.netease.snailread.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.net.entity.records.ReadStatistics;
import com.netease.net.request.UrlRequest;
import com.netease.snailread.R;
import com.netease.snailread.activity.BaseActivity;
import com.netease.snailread.activity.BookReviewEditActivity;
import com.netease.snailread.activity.BookReviewManagerActivity;
import com.netease.snailread.activity.BrowserActivity;
import com.netease.snailread.activity.FollowPagerActivity;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.LoginActivity;
import com.netease.snailread.activity.MessageCenterActivity;
import com.netease.snailread.activity.ReadTimeBuyActivity;
import com.netease.snailread.activity.SettingsActivity;
import com.netease.snailread.activity.UserBasicInformationActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.activity.UserNotesActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.group.TagQueries;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.shared.SingletonHolder;
import com.netease.snailread.entity.ActionLink;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.im.ImManager;
import com.netease.snailread.listener.IntListener;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.view.CircleBorderImage;
import com.netease.view.SwitchButton;

import java.text.SimpleDateFormat;

public class UserLeftMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set by refreshUserInfo. loadUserBookCount and getDefaultDescription read it, and
     * getDefaultDescription needs it to be non-null.
     */
    UserInfo userInfo;
    private View userInfoLayout;
    private CircleBorderImage userIcon;
    private TextView nickNameText;
    TextView descriptionText;
    private TextView editText;
    TextView messageCountText;
    private TextView loginRegisterText;
    private TextView inviteTitleText;
    private TextView inviteDesText;
    private RelativeLayout bookListLayout;
    private RelativeLayout followLayout;
    private RelativeLayout buyRecordLayout;
    private SwitchButton shakeSwitch;
    private RelativeLayout inviteLayout;
    private TextView accountNoteCountText;
    private TextView followCountText;
    private int followCount = 0;
    View leadReadVerifiedView;
    TextView welfareText;
    ImageView sexImage;
    /**
     * Each of these ids holds the value DataRepository returned for the last request of its kind.
     * -1 means none has been recorded yet.
     */
    int welfareRequestId = -1;
    int userBookCountTaskId = -1;
    /**
     * While this is -1, loadFollowerCount may send a request. Once a request id is stored, later
     * calls send nothing until the value is set back to -1.
     */
    int followerCountRequestId = -1;
    /**
     * When true, showTradeDeadline leaves welfareText untouched.
     */
    boolean tradeTimeHidden = false;
    private ActionLink inviteInfo;
    /**
     * Request code for most of the login launches from this menu. onActivityResult handles only 4
     * and 5, which the notes and invite entries use.
     */
    static final int LOGIN_REQUEST_CODE = 1546;
    private TextView readTimeText;
    private TextView woniuCoinsText;
    View rootView;

    /**
     * Attached in bindViews only after the switch has been set from preferences.
     */
    private CompoundButton.OnCheckedChangeListener shakeFeedbackListener = new ShakeFeedbackSwitchListener(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before scheduleRefresh, which posts on it. bindViews must run
        // before refreshLoginState, updateMessageCount and the other steps that write to the bound
        // views.
        rootView = inflater.inflate(R.layout.fragment_user, null);
        DataRepository.getInstance().addListener(bookChangeListener);
        registerSyncListener();
        bindViews(rootView);
        loadInviteInfo();
        refreshLoginState();
        updateMessageCount();
        loadShelfCount();
        scheduleRefresh();
        SingletonHolder.getInstance().register(this);
        SkinManager.getInstance().registerView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessageCount();
        updateAccountNoteCount();
        loadFollowerCount();
    }

    @Override
    public void onDestroyView() {
        SkinManager.getInstance().unregisterView(rootView);
        if (rootView != null) {
            // Passing null to View.removeCallbacks is meant to drop the pending callbacks posted
            // on rootView.
            rootView.removeCallbacks(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onCreateView, which is why updateMessageCount checks
        // messageCountText for null.
        if (isVisibleToUser) {
            updateMessageCount();
            loadInviteInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreateView. Both IM hooks are cleared, because
        // registerSyncListener may have installed either one.
        SingletonHolder.getInstance().unregister(this);
        DataRepository.getInstance().removeListener(bookChangeListener);
        ImManager.setOnNimSyncCompletedListener(null);
        ImManager.removeListener(syncListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        switch (requestCode) {
            // Request code 4 comes from the notes entry when the user was logged out, so after a
            // successful login the notes screen opens.
            case 4:
                if (Activity.RESULT_OK == resultCode) {
                    UserNotesActivity.launchForResult(getActivity(), 1);
                }
                break;
            // Request code 5 comes from the invite entry, so after a successful login the invite
            // page opens.
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    openInviteBrowser();
                }
                break;
        }
    }

    private void bindViews(View rootView) {
        userInfoLayout = rootView.findViewById(R.id.ll_user_info);
        userInfoLayout.setOnClickListener(this);
        editText = (TextView) rootView.findViewById(R.id.tv_edit);
        editText.setOnClickListener(this);
        bookListLayout = (RelativeLayout) findViewSafely(rootView, R.id.relativelayout_book_list);
        bookListLayout.setOnClickListener(this);
        findViewSafely(rootView, R.id.bt_write_bookreview).setOnClickListener(this);
        followLayout = (RelativeLayout) findViewSafely(rootView, R.id.relativelayout_follow);
        followLayout.setOnClickListener(this);
        messageCountText = (TextView) rootView.findViewById(R.id.tv_message_count);
        nickNameText = (TextView) rootView.findViewById(R.id.tv_nick_name);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_description);
        sexImage = (ImageView) rootView.findViewById(R.id.iv_user_sex);
        loginRegisterText = (TextView) rootView.findViewById(R.id.tv_user_login_register);
        userIcon = (CircleBorderImage) rootView.findViewById(R.id.urlimageview_user_icon);
        buyRecordLayout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_buy_record);
        shakeSwitch = (SwitchButton) rootView.findViewById(R.id.switch_shake_feedback);
        // The switch is set from the stored preference before its listener is attached at the end
        // of binding, so this initial sync does not reach shakeFeedbackListener.
        shakeSwitch.setCheckedImmediatelyNoEvent(AppPreferences.isOpenShakeFeedback());
        View accountNoteLayout = rootView.findViewById(R.id.relativelayout_account_note);
        accountNoteCountText = (TextView) rootView.findViewById(R.id.tv_account_note_count);
        updateAccountNoteCount();
        accountNoteLayout.setOnClickListener(this);
        messageCountText.setOnClickListener(this);
        buyRecordLayout.setOnClickListener(this);
        descriptionText.setOnClickListener(this);
        rootView.findViewById(R.id.relativelayout_account_settings).setOnClickListener(this);
        shakeSwitch.setOnCheckedChangeListener(shakeFeedbackListener);
        messageLayout = (RelativeLayout) findViewSafely(rootView,R.id.relativelayout_message);
        messageLayout.setOnClickListener(this);
        welfareText = (TextView) findViewSafely(rootView,R.id.tv_welffare);
        followCountText = (TextView) findViewSafely(rootView,R.id.tv_follow_count);
        leadReadVerifiedView = findViewSafely(rootView,R.id.iv_lead_read_verified);
        inviteLayout = (RelativeLayout) findViewSafely(rootView, R.id.relativelayout_invite_friends);
        inviteTitleText = (TextView) findViewSafely(rootView, R.id.tv_invite_title);
        inviteDesText = (TextView) findViewSafely(rootView, R.id.tv_invite_des);
        inviteLayout.setOnClickListener(this);
        readTimeText = (TextView) findViewSafely(rootView, R.id.tv_read_time);
        woniuCoinsText = (TextView) findViewSafely(rootView, R.id.tv_woniu_coins);
        findViewSafely(rootView, R.id.ll_coins).setOnClickListener(this);
        // The invite row appears only when a stored invite entry exists. An empty label falls back
        // to the default invite title string, and an empty title leaves the description blank.
        inviteInfo = AppPreferences.getInviteAccountEntry();
        String defaultInviteTitle = getActivity().getString(R.string.user_item_text_invite_friends);
        if (inviteInfo != null) {
            inviteLayout.setVisibility(View.VISIBLE);
            String inviteTitle = TextUtils.isEmpty(inviteInfo.getLabel()) ? defaultInviteTitle : inviteInfo.getLabel();
            String inviteDesc = TextUtils.isEmpty(inviteInfo.getTitle()) ? "" : inviteInfo.getTitle();
            inviteTitleText.setText(inviteTitle);
            inviteDesText.setText(inviteDesc);
        } else {
            inviteLayout.setVisibility(View.GONE);
        }
    }

    private void registerSyncListener() {
        // If IM has already synced, syncListener is added at once. Otherwise
        // UserLeftMenuSyncListener is installed as the sync-complete hook.
        if (ImManager.isSynced()) {
            ImManager.addListener(syncListener);
        } else {
            ImManager.setOnNimSyncCompletedListener(new UserLeftMenuSyncListener(this));
        }
    }

    // refresh again after 30 minutes
    final void scheduleRefresh() {
        rootView.postDelayed(new UserLeftMenuRefreshTask(this), 1800000L);
    }


    public void loadFollowerCount() {
        // Only accounts for which isFreeAccount is true request a follow count, passing the stored
        // time of the last fetch.
        if (UserSession.getInstance().isFreeAccount()) {
            if (followerCountRequestId == -1) {
                followerCountRequestId = DataRepository.getInstance().requestFollowCount(AppPreferences.getLastTimeGetFollowCount());
            }
        }
    }

    final void loadShelfCount() {
        // The request id is kept in welfareRequestId.
        welfareRequestId = DataRepository.getInstance().requestBookInfoTransaction("");
    }

    final void loadUserBookCount() {
        // Does nothing while userInfo is null, so it depends on refreshUserInfo having run first.
        if (userInfo != null) {
            userBookCountTaskId = DataRepository.getInstance().requestSnsInfo(userInfo.getUuid());
        }
    }

    private RelativeLayout messageLayout;

    ResponseCallback bookChangeListener = new UserLeftMenuEventListener(this);

    IntListener syncListener = new UserLeftMenuBadgeListener(this);

    final void refreshVipInfo(UserWrapper userWrapper) {
        try {
            // A verified identity shows the verified mark and its verified description. Otherwise
            // the mark is hidden and the profile introduction, or the default text, is shown.
            if(userWrapper.getUserIdentity().isVerified()) {
                leadReadVerifiedView.setVisibility(View.VISIBLE);
                descriptionText.setText(userWrapper.getUserIdentity().getVerifiedDescription());
            } else {
                leadReadVerifiedView.setVisibility(View.GONE);
                descriptionText.setText(getDefaultDescription());
            }
        }catch (Exception e){
        }
    }

    final void showLoggedOutState() {
        nickNameText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        sexImage.setVisibility(View.GONE);
        leadReadVerifiedView.setVisibility(View.GONE);
        accountNoteCountText.setVisibility(View.GONE);
        loginRegisterText.setVisibility(View.VISIBLE);
        loginRegisterText.setOnClickListener(this);
        // Tapping the avatar does nothing while logged out, and the default avatar replaces any
        // loaded image.
        userIcon.setOnClickListener(null);
        userIcon.setImageDrawable(getResources().getDrawable(R.drawable.account_avatar_big));
    }

    final void showLoggedInState() {
        loginRegisterText.setVisibility(View.GONE);
        sexImage.setVisibility(View.VISIBLE);
        UserInfo info = UserSession.getInstance().getUserInfo();
        // Gender 0 selects the girl icon here. refreshUserInfo later sets the icon for both
        // genders.
        if (info != null && info.getGender() == 0) {
            sexImage.setImageResource(R.drawable.user_sex_girl);
        }
        nickNameText.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.GONE);
        userIcon.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        // These lines override the sex icon visibility set above. When isFreeAccount is false, the
        // icon and the edit button become INVISIBLE, which keeps their layout space.
        if (!UserSession.getInstance().isFreeAccount()) {
            sexImage.setVisibility(View.INVISIBLE);
            editText.setVisibility(View.INVISIBLE);
        } else {
            sexImage.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        }
    }

    private void updateAccountNoteCount() {
        int count = 0;
        // A logged-out user counts as 0, which hides the note count.
        if (UserSession.getInstance().isLoggedIn()) {
            count = TagQueries.countTagsByBook(null);
        }
        if (count > 0) {
            accountNoteCountText.setVisibility(View.VISIBLE);
            accountNoteCountText.setText(JsonUtils.formatNoteCount(count));
        } else {
            accountNoteCountText.setVisibility(View.GONE);
        }
    }

    final void updateMessageCount() {
        // The badge adds IM unread messages to the push total. For example, 3 unread plus 2 push
        // gives a badge of 5, and a total of 0 hides it.
        int i = ImManager.getUnreadCount() + PushConfig.getInstance().getTotalCount();
        if(i>0){
            if (messageCountText != null) {
                messageCountText.setText(JsonUtils.formatBadgeCount(i));
                messageCountText.setVisibility(View.VISIBLE);
            }
        }else {
            if (messageCountText != null) {
                messageCountText.setVisibility(View.GONE);
            }
        }
        // The home badge is recomputed on both paths.
        refreshBadge();
    }

    final void refreshLoginState(){
        if (!UserSession.getInstance().isLoggedIn()) {
            showLoggedOutState();
        } else {
            showLoggedInState();
            // refreshUserInfo must come before loadUserBookCount, because it fills userInfo.
            refreshUserInfo();
            loadUserBookCount();
        }
    }

    final void refreshUserInfo() {
        userInfo = UserSession.getInstance().getUserInfo();
        // A missing user record is treated as a failed login: a toast is shown, the badge is
        // cleared and login is launched again.
        if (userInfo == null) {
            ToastUtils.show(getString(R.string.tip_login_fail));
            resetMessageBadge();
            LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
        } else {
            try {
                String nick = userInfo.getNickName();
                setNickName(nick);
                if (!userInfo.isAuthUser()) {
                    descriptionText.setText(getDefaultDescription());
                }
                sexImage.setImageResource(userInfo.getGender() == 0 ? R.drawable.user_sex_girl : R.drawable.user_sex_boy);
            } catch (NullPointerException e) {
                ToastUtils.show(getString(R.string.tip_login_fail));
                resetMessageBadge();
                LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                return;
            }
            loadUserIcon(userInfo);
        }
    }

    private void openInviteBrowser() {
        BrowserActivity.openUrl(getActivity(), inviteInfo.getTargetUrl(), inviteInfo.getLabel());
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.tv_user_login_register: {
                LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                EventTracker.trackAccount1_10();
                break;
            }
            case R.id.tv_nick_name:
            case R.id.urlimageview_user_icon:
            case R.id.tv_description:
            case R.id.ll_user_info: {
                // The profile header opens the user's main page only when isFreeAccount is true.
                // Otherwise it launches login.
                if (!UserSession.getInstance().isFreeAccount()) {
                    LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                } else {
                    UserMainPageActivity.startWithUuid(getActivity(), UserSession.getInstance().getToken(), false);
                    EventTracker.logEvent("", new String[0]);
                }
                break;
            }
            case R.id.tv_edit:
                if (UserSession.getInstance().isFreeAccount()) {
                    UserBasicInformationActivity.launch(getActivity());
                } else {
                    LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                }
                EventTracker.logEvent("", new String[0]);
                break;
            // Messages need only isLoggedIn, not isFreeAccount. The message center slides in from
            // the right.
            case R.id.relativelayout_message:
            case R.id.tv_message_count:
                if (!UserSession.getInstance().isLoggedIn()) {
                    LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                } else {
                    MessageCenterActivity.start(getActivity());
                    getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_stay_orig);
                    EventTracker.logEvent("", new String[0]);
                }
                break;
            case R.id.relativelayout_book_list:
                if (UserSession.getInstance().isFreeAccount()) {
                    BookReviewManagerActivity.start(getActivity());
                } else {
                    LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                }
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.bt_write_bookreview:
                if (UserSession.getInstance().isFreeAccount()) {
                    BookReviewEditActivity.start(getActivity());
                } else {
                    // Login is launched with BookReviewEditActivity as its target, not with a
                    // request code.
                    LoginActivity.launchForTarget(getActivity(), BookReviewEditActivity.class);
                }
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.relativelayout_account_note: {
                EventTracker.trackAccount1_4();
                // Logged-out users get request code 4, so onActivityResult opens the notes after
                // login.
                if (UserSession.getInstance().isLoggedIn()) {
                    UserNotesActivity.launchForResult(getActivity(), 1);
                } else {
                    LoginActivity.launchForResult(getActivity(), 4);
                }
                break;
            }
            case R.id.relativelayout_buy_record: {
                EventTracker.trackAccount1_5();
                ReadTimeBuyActivity.startFromMyPager(getActivity());
                break;
            }
            case R.id.relativelayout_follow:
                if (UserSession.getInstance().isFreeAccount()) {
                    // The flag tells the follow screen whether unseen follows existed. The count
                    // is then reset to 0, which hides the badge and clears the hot count.
                    FollowPagerActivity.start(getActivity(), UserSession.getInstance().getUserInfo().getUuid(), followCount > 0);
                    setFollowCount(0);
                } else {
                    LoginActivity.launchForResult(getActivity(), LOGIN_REQUEST_CODE);
                }
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.relativelayout_invite_friends:
                EventTracker.logEvent("", new String[0]);
                // Does nothing when no invite entry was stored. If isFreeAccount is false, login
                // is launched with code 5 so onActivityResult opens the page afterwards.
                if (inviteInfo != null) {
                    if (UserSession.getInstance().isFreeAccount()) {
                        openInviteBrowser();
                    } else {
                        LoginActivity.launchForResult(getActivity(), 5);
                    }
                }
                break;
            case R.id.relativelayout_account_settings: {
                EventTracker.trackAccount1_7();
                SettingsActivity.start(getActivity(), 2);
                break;
            }
            case R.id.ll_coins: {
                try {
                    BrowserActivity.openPage(getActivity(), 2);
                    EventTracker.logEvent("", new String[0]);
                    // The view stays disabled, so it ignores taps, until the runnable posted for
                    // 1000 ms later runs.
                    view.setEnabled(false);
                    view.postDelayed(new UserLeftMenuEnableRunnable(this, view), 1000);
                } catch (Exception e) {

                }
            }
        }
    }

    private void resetMessageBadge() {
        // Only a BaseActivity host has releaseResources called on it. The message badge is cleared
        // either way.
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).releaseResources();
        }
        if (messageCountText != null) {
            messageCountText.setText("");
            messageCountText.setVisibility(View.GONE);
        }
    }

    final String getDefaultDescription() {
        String des = userInfo.getIntroduction();
        // A null or empty introduction falls back to the default description string.
        if (des == null || des.equals("")) {
            return getText(R.string.user_user_description).toString();
        }
        return des;
    }

    private void setNickName(String nickName) {
        // A name longer than 16 characters is cut to its first 15. For example, 20 characters
        // become 15, while exactly 16 stay as they are. A null name throws here.
        if (nickName.length() > 16) {
            nickName = nickName.substring(0, 15) + "";
        }
        nickNameText.setText(nickName);
    }

    final void loadUserIcon(final UserInfo user) {
        String profileImageUrl = user.getImageUrl();
        // A non-empty URL is loaded as a square whose sides are the user_user_icon_size dimension.
        // Otherwise the default avatar is shown.
        if (!TextUtils.isEmpty(profileImageUrl)) {
            int size = getResources().getDimensionPixelSize(R.dimen.user_user_icon_size);
            userIcon.setUrlWithSize(profileImageUrl, size, size);
        } else {
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.account_avatar_big));
        }
    }

    final void showTradeDeadline() {
        if (!tradeTimeHidden) {
            // An active read-time period shows its formatted end time in the deadline string.
            // Otherwise the text is made INVISIBLE.
            if (ReadTimeManager.getInstance().isCurrentActive()) {
                SimpleDateFormat sdf = new SimpleDateFormat("");
                String text = sdf.format(ReadTimeManager.getInstance().getCurrentEndMillis());
                welfareText.setText(String.format(getActivity().getString(R.string.user_trade_time_dead_line), text));
            } else {
                welfareText.setVisibility(View.INVISIBLE);
            }
        }
    }

    final void setFollowCount(int count) {
        // A count of 0 hides the badge but keeps its space.
        if(count == 0){
            followCountText.setVisibility(View.INVISIBLE);
        }else {
            followCountText.setVisibility(View.VISIBLE);
            followCountText.setText(JsonUtils.formatBadgeCount(count));
        }
        // The count is stored as the PushConfig hot count before refreshBadge, so the home badge
        // includes it. The field is updated last and is what the follow click checks.
        PushConfig.getInstance().setHotCount(count);
        refreshBadge();
        followCount = count;
    }

    private void refreshBadge() {
        updateHomeBadge(0);
    }

    final void updateHomeBadge(int followCount) {
        // The parameter shadows the field. A value of 0 or below adds the IM unread count, and a
        // positive value is added in its place. For example, a push total of 2, a hot count of 3
        // and 4 unread give 9.
        int totalCount = PushConfig.getInstance().getTotalCount() + PushConfig.getInstance().getHotCount()
                + (followCount <= 0 ? ImManager.getUnreadCount() : followCount);
        if (getActivity() instanceof HomeMainActivity) {
            ((HomeMainActivity) getActivity()).setUnreadBadge(totalCount);
        }
    }

    final void loadInviteInfo(){
        // Sends a ReadStatistics request with coin info. UserLeftMenuEntityConverter converts the
        // response and UserLeftMenuNetListener receives it. The invite row itself is filled from
        // preferences in bindViews.
        new UrlRequest<ReadStatistics>().withCoinInfo().setConverter(
                new UserLeftMenuEntityConverter(this))
                .subscribe(new UserLeftMenuNetListener(this));
    }

    final void showReadTime(ReadStatistics readStatistics) {
        try {
            woniuCoinsText.setText(JsonUtils.formatCoins(readStatistics.coins));
            // totalReadTimes is split as seconds. 5400 gives 1 hour 30 minutes, in the hour-minute
            // format. 7200 gives 2 hours, in the hour format. Anything under 3600, such as 59,
            // uses the minute format, here with 0.
            long readTime = readStatistics.totalReadTimes;
            long hour = readTime / 3600;
            long minute = (readTime % 3600) / 60;
            if (hour != 0 && minute != 0) {
                readTimeText.setText(String.format(getString(R.string.user_item_text_read_time_hour_minute), hour, minute));
            } else if (hour != 0) {
                readTimeText.setText(String.format(getString(R.string.user_item_text_read_time_hour), hour));
            } else {
                readTimeText.setText(String.format(getString(R.string.user_item_text_read_time_minute), minute));
            }
        } catch (Exception e) {
            Logger.error("", "" + e.getMessage());
        }
    }
}
