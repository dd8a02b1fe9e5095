/*
 * Hosts the app's four-tab home screen and the account and alert handling that runs while it is
 * open. onCreate builds the pager and tab indicator, registers with SingletonHolder,
 * DataRepository and SkinManager, routes the launch intent and posts a delayed push-bind check to
 * the handler. onDestroy undoes those registrations and clears pending messages. Alert responses
 * come back through loginStateListener, which matches them against the request id stored in
 * alertRequestId. Bus events tagged for other-device login, forbidden accounts and token errors
 * are turned into toasts or error dialogs shown over the top activity.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bus.core.annotation.Subscribe;
import com.bus.core.annotation.Tag;
import com.netease.http.core2.ErrorInfo;
import com.netease.log.Logger;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.R;
import com.netease.snailread.SrApp;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.adapter.HomePagesFragmentAdapter;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.NimAccount;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.shared.SingletonHolder;
import com.netease.snailread.fragment.BaseFragment;
import com.netease.snailread.im.ImManager;
import com.netease.snailread.pageindicator.CustomViewPager;
import com.netease.snailread.pageindicator.TabPageIndicator;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.SdcardHelper;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.LogoutManager;
import com.netease.snailread.misc.TipPopupManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import com.netease.snailread.entity.AlertMessage;

import java.util.List;

public class HomeMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabPageIndicator.OnTabReselectedListener {

    private TabPageIndicator pageIndicator;
    private CustomViewPager viewPager;
    private FragmentManager fragmentManager;
    HomePagesFragmentAdapter pagesAdapter;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * Message codes posted to handler; onDestroy removes both before dropping the handler.
     */
    final int msgRefresh = 1;
    private final int msgCheckPushBind = 2;

    final int maxAttempts = 10;
    private final long exitIntervalMillis = 2000;

    /**
     * Stays -1 until initViews loads the saved tab from AppPreferences; onResume and onPause use
     * it to find the visible fragment.
     */
    private int currentTab = -1;

    /**
     * The scheme extra is only added when non-empty, so handleIntent then falls back to reopening
     * the last book.
     */
    public static void start(Context context, String scheme) {
        Intent intent = new Intent(context, HomeMainActivity.class);
        if (!TextUtils.isEmpty(scheme)) {
            intent.putExtra("url_scheme", scheme);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(null);
        setBaseLayoutEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        SingletonHolder.getInstance().addListener(this);
        initViews();
        initStub();
        DataRepository.getInstance().addListener(loginStateListener);
        refreshIfLoggedIn();
        refreshBadgeState();
        // Passing null makes handleIntent read the intent that launched the activity; onNewIntent
        // passes later intents directly.
        handleIntent(null);
        schedulePushBindCheck();
        SkinManager.getInstance().registerActivity(this);
        SdcardHelper.init();
        setTitle("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void schedulePushBindCheck() {
        // The handler is nulled in onDestroy, so this check stops a message from being posted
        // after teardown.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(msgCheckPushBind, 200);
        }
    }

    private void onResumeStub() {
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }
        if (intent != null && intent.hasExtra("url_scheme")) {
            String urlScheme = intent.getStringExtra("url_scheme");
            if (!SchemeHelper.open(this, urlScheme)) {
                if (urlScheme != null && (urlScheme.startsWith("http://") || urlScheme.startsWith("https://"))) {
                    BrowserActivity.start(this, urlScheme, "");
                }
            }
        } else {
            String bookId = AppPreferences.getBookKeepReading();
            if (!TextUtils.isEmpty(bookId)) {
                ReadBookNewActivity.startReadingById(this, bookId, null);
            }
        }
        // Runs on both paths, so the saved book is reopened at most once, even when a scheme took
        // priority.
        AppPreferences.setBookKeepReading(null);
    }

    @Override
    protected void applyStatusBarStyle() {
        super.applyStatusBarStyle();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PushHelper.getInstance().restartPushService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the first-open flag so the event below is logged only on the first resume after a
        // fresh install state.
        if (AppPreferences.isFirstOpen()) {
            AppPreferences.clearFirstOpen();
            EventTracker.logEvent("", new String[0]);
        }
        // Marks the current tab's fragment visible again; onPause hides it, keeping the hint in
        // step with the activity's lifecycle.
        if (pagesAdapter != null) {
            Fragment f = pagesAdapter.getFragment(currentTab);
            if (f != null) {
                f.setUserVisibleHint(true);
            }
        }
        // Asks the repository to initialise again if it is not ready by the time the screen
        // returns.
        if(!DataRepository.getInstance().isReady()) {
            DataRepository.getInstance().requestInit();
        }
        onResumeStub();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pagesAdapter != null) {
            Fragment f = pagesAdapter.getFragment(currentTab);
            if (f != null) {
                f.setUserVisibleHint(false);
            }
        }
        // Removing the extra means any later read of getIntent() no longer sees the scheme that
        // was already handled.
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("url_scheme")) {
            intent.removeExtra("url_scheme");
        }
    }

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().unregisterActivity(this);
        // Messages are removed before the handler is set to null, so a pending refresh or
        // push-bind check cannot run on a destroyed activity.
        if (handler != null) {
            handler.removeMessages(msgRefresh);
            handler.removeMessages(msgCheckPushBind);
            handler = null;
        }
        PushHelper.getInstance().shutdown();
        TipPopupManager.reset();
        SingletonHolder.getInstance().removeListener(this);
        DataRepository.getInstance().removeListener(loginStateListener);
        ImManager.unregister();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1003 clears the other-device flag, so a later 452 error can show the login
        // dialog again.
        if (requestCode == 1003) {
            otherDeviceLoginHandled = false;
        }
        // Results are passed on to the fragment of the current page only, not to the others.
        if (pagesAdapter != null) {
            int tab = viewPager.getCurrentItem();
            Fragment fragment = pagesAdapter.getFragment(tab);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits only when the current fragment's shouldPreload() is false and the fragment
        // back stack is empty; otherwise an entry is popped or nothing happens.
        boolean shouldExit = true;
        if (pagesAdapter != null && viewPager != null) {
            int tab = viewPager.getCurrentItem();
            BaseFragment fragment = (BaseFragment) pagesAdapter.getFragment(tab);
            if (fragment != null) {
                if (fragment.shouldPreload()) {
                    shouldExit = false;
                }
            }
            if (shouldExit) {
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    shouldExit = false;
                    fragmentManager.popBackStack();
                }
            }
        }

        if (shouldExit) {
            // Double press to exit: with a first press at 10000 ms, a second at 11500 ms gives
            // 1500, which is not above 2000, so the app finishes; a second press at 12500 ms gives
            // 2500, so the toast is shown again and the timer restarts.
            if (System.currentTimeMillis() - this.lastBackPressTime > exitIntervalMillis) {
                this.lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(R.string.book_desk_click_again_exit);
            } else {
                finish();
                SrApp.getInstance().restartApp();
            }
        }
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.home_main_viewpager);
        // With four pages, a limit of 3 keeps every page attached whichever tab is showing.
        viewPager.setOffscreenPageLimit(3);
        pageIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);

        fragmentManager = getSupportFragmentManager();

        pagesAdapter = new HomePagesFragmentAdapter(fragmentManager, AppPreferences.isFirstOpen());

        List<Integer> iconList = new ArrayList<>(4);
        iconList.add(R.drawable.home_main_tab_icon_lead_read_selector);
        iconList.add(R.drawable.home_main_tab_icon_serch_selector);
        iconList.add(R.drawable.home_main_tab_icon_book_desk_selector);
        iconList.add(R.drawable.home_main_tab_icon_user_selector);

        // Titles and icon ids are keyed by page position 0 to 3, which must match the adapter's
        // page order and the tab-click logging below.
        SparseArray<String> titleList = new SparseArray<>();
        titleList.put(0, getString(R.string.home_tab_lead_read));
        titleList.put(1, getString(R.string.home_tab_search));
        titleList.put(2, getString(R.string.home_tab_book_desk));
        titleList.put(3, getString(R.string.home_tab_my));

        SparseIntArray iconIds = new SparseIntArray();
        iconIds.put(0, R.drawable.home_main_tab_icon_lead_read_selector);
        iconIds.put(1, R.drawable.home_main_tab_icon_serch_selector);
        iconIds.put(2, R.drawable.home_main_tab_icon_book_desk_selector);
        iconIds.put(3, R.drawable.home_main_tab_icon_user_selector);

        ArrayList<Integer> textColors = new ArrayList<>();
        textColors.add(R.color.translucent);
        textColors.add(R.color.translucent);
        textColors.add(R.color.translucent);

        pagesAdapter.addTextColors(textColors);
        pagesAdapter.setTabIds(iconIds);
        pagesAdapter.setTitles(titleList);

        viewPager.setAdapter(pagesAdapter);
        viewPager.setAllowedScrolling(false);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(this);
        pageIndicator.setOnTabReselectedListener(this);
        pageIndicator.setSmoothScroll(false);
        pageIndicator.setHasLineSeg(false);
        pageIndicator.setOnTabClickedListener(new TabPageIndicator.OnTabClickedListener() {
            @Override
            public void onTabClicked(int position, int currentItem) {
                // A click on the tab that is already current is logged as a re-entry; other clicks
                // are logged as a switch. Positions outside 0 to 3 log nothing.
                boolean isTabReselected = position == currentItem;
                if (position == 0) {
                    String eventKey = "bookdesk/new/leader_entertime";
                    if (isTabReselected) {
                        EventTracker.logEvent(eventKey, "and_sameleader_in", null);
                    } else {
                        EventTracker.logEvent(eventKey, "and_otherleader_in", null);
                    }
                } else if (position == 1) {
                    String eventKey = "bookdesk/new/search_entertime";
                    if (isTabReselected) {
                        EventTracker.logEvent(eventKey, "and_samesearch_in", null);
                    } else {
                        EventTracker.logEvent(eventKey, "and_othersearch_in", null);
                    }
                } else if (position == 2) {
                    String eventKey = "bookdesk/new/book_entertime";
                    if (isTabReselected) {
                        EventTracker.logEvent(eventKey, "and_samebook_in", null);
                    } else {
                        EventTracker.logEvent(eventKey, "and_otherbook_in", null);
                    }
                } else if (position == 3) {
                    String eventKey = "bookdesk/new/my_entertime";
                    if (isTabReselected) {
                        EventTracker.logEvent(eventKey, "and_samemy_in", null);
                    } else {
                        EventTracker.logEvent(eventKey, "and_othermy_in", null);
                    }
                }
            }
        });

        // Restores the tab saved by onPageSelected or onTabReselected, so the app reopens on the
        // last tab used.
        currentTab = AppPreferences.getHomeType();
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Tab 3 shows a numeric badge for a positive count; zero or a negative count clears the tab's
     * new-message mark.
     */
    public void setUnreadBadge(int unreadCount) {
        if (unreadCount > 0) {
            pageIndicator.setTabNewBadge(3, unreadCount, -1, -1, null);
        } else {
            pageIndicator.setTabNewMessage(3, false);
        }
    }

    /**
     * Created with the activity, so it is already set when onCreate schedules the push-bind check;
     * HomeMessageHandler receives the messages.
     */
    Handler handler = new Handler(new HomeMessageHandler(this));

    final void startBackgroundTask() {
        new HomePushAsyncTask(this).execute();
    }

    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page, false);
    }

    private void initStub() {

    }

    final void refreshIfLoggedIn() {
        if (UserSession.getInstance().isLoggedIn()) {
            DataRepository.getInstance().requestYunxinAccount();
        }
    }

    /**
     * Set once a 452 other-device error has been shown for a free account, so repeated events do
     * not stack dialogs; onActivityResult with request 1003 clears it.
     */
    boolean otherDeviceLoginHandled = false;

    /**
     * Logs in to the messaging SDK with the account id and token from nimAccount.
     */
    void loginNim(NimAccount nimAccount) {
        LoginInfo info = new LoginInfo(nimAccount.getNimAccountID(), nimAccount.getNimToken());
        AbortableFuture<LoginInfo> loginRequest = NIMClient.getService(AuthService.class).login(info);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    /**
     * Repository task ids; -1 means no request is in flight.
     */
    int bindSignRequestId = -1;
    int alertRequestId = -1;
    int refreshCount = 0;

    private void refreshBadgeState() {
        // Any earlier alert request is cancelled first, so only the newest id is tracked and a
        // stale reply cannot clear it.
        if (alertRequestId != -1) {
            DataRepository.getInstance().cancelTask(alertRequestId);
            alertRequestId = -1;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            alertRequestId = DataRepository.getInstance().requestAlertMessage();
        }
    }

    private ResponseCallback loginStateListener = new HomeAccountListener(this) {
        @Override
        public void onGetAlertMessages(int tag, List<AlertMessage> alertMessages) {
            // The id is cleared only when the reply matches the tracked request, but the first
            // alert of any non-empty reply still becomes the tip entity.
            if (tag == alertRequestId) {
                alertRequestId = -1;
                bindSignRequestId = -1;
            }
            if (alertMessages != null && !alertMessages.isEmpty()) {
                // The stored tip is shown by TipPopupManager the next time a page is selected.
                TipPopupManager.getInstance().setEntity(alertMessages.get(0));
            }
        }

        @Override
        public void onGetAlertMessagesError(int tag, int statusCode, String errorMsg) {
            if (tag == alertRequestId) {
                alertRequestId = -1;
            }
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Persisting the position lets initViews reopen this tab on the next launch.
        AppPreferences.setHomeType(position);
        currentTab = viewPager.getCurrentItem();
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
            case 3:
                EventTracker.logEvent("", new String[0]);
                break;
            default:
                break;
        }
        if (viewPager != null) {
            TipPopupManager.getInstance().show(this, viewPager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Tapping the current tab again saves it and makes its fragment run onLazyLoad.
     */
    @Override
    public void onTabReselected(int position) {
        if (pagesAdapter != null) {
            AppPreferences.setHomeType(position);
            currentTab = viewPager.getCurrentItem();
            // The cast expects every page fragment in the adapter to be a BaseFragment.
            BaseFragment fragment = (BaseFragment) pagesAdapter.getFragment(currentTab);
            fragment.onLazyLoad();
        }
    }

    void showToast(String message) {
        ToastUtils.show(this, message);
    }

    /**
     * The dialog is opened from whichever activity is on top, since this screen may not be in
     * front when the error arrives; any exception is only printed.
     */
    void showLoginError(int type, String message) {
        try {
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            if (activity != null) {
                LoginErrorDialogActivity.showError(activity, type, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*账号检测*/
    final void logAccountSwitch() {
        try {
            String loginTypeValue = "";
            LoginType loginTypeEnum = AppPreferences.getAccountType();
            switch (loginTypeEnum) {
                case WECHAT:
                    loginTypeValue = "";
                    break;
                case DEVICE:
                    loginTypeValue = "";
                    break;
                case URS:
                    loginTypeValue = "";
                    break;
                case SINA:
                    loginTypeValue = "";
                    break;
                case TENCENT:
                    loginTypeValue = "QQ";
                    break;
                case MOBILE:
                    loginTypeValue = "";
                    break;
                default:
                    break;
            }
            StringBuilder sb = new StringBuilder("\n");
            Date now = new Date();
            String nowTimeFormat = new SimpleDateFormat("").format(now);
            sb.append("** Time: ").append(nowTimeFormat).append("\n");
            sb.append("** Account: ").append(UserSession.getInstance().getToken()).append("\n");
            sb.append("** LoginType: ").append(loginTypeValue);
            Logger.d("AccountSwitch", sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(tags = @Tag(value = "login_on_other_device"))
    public void onOtherDeviceLogin(ErrorInfo errorInfo) {
        try {
            // Only code 452 is handled, and only while otherDeviceLoginHandled is false.
            if (errorInfo.code == 452 && !otherDeviceLoginHandled) {
                boolean isAnonymous = UserSession.getInstance().isFreeAccount();
                // Free accounts set the flag and show the server's des text in a type 0 error
                // dialog. Other accounts ask LogoutManager for a new login token without setting
                // the flag, so this repeats on every such event.
                if (isAnonymous) {
                    otherDeviceLoginHandled = true;
                    Logger.d("Account", "另一台设备登录");
                    if (errorInfo.data instanceof String) {
                        String dataStr = (String) errorInfo.data;
                        // optString returns an empty string when des is missing; a malformed JSON
                        // string throws and is swallowed by the outer catch.
                        JSONObject dataJson = new JSONObject(dataStr);
                        String des = dataJson.optString("des");
                        showLoginError(0, des);
                    }
                } else {
                    LogoutManager.requestLoginToken();
                    Logger.d("Account", "匿名帐号下另一台设备登录");
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(tags = @Tag(value = "login_account_forbidden"))
    public void onAccountForbidden(ErrorInfo errorInfo) {
        try {
            // Only String payloads are parsed; the des text is shown as a toast, and parse errors
            // are ignored.
            if (errorInfo.data instanceof String) {
                String dataStr = (String) errorInfo.data;
                JSONObject dataJson = new JSONObject(dataStr);
                String des = dataJson.optString("des");
                showToast(des);
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(tags = @Tag(value = "login_token_error"))
    public void onLoginTokenError(ErrorInfo errorInfo) {
        try {
            // Same parsing as above, but the des text goes to a type 1 login error dialog.
            if (errorInfo.data instanceof String) {
                String dataStr = (String) errorInfo.data;
                JSONObject dataJson = new JSONObject(dataStr);
                String des = dataJson.optString("des");
                showLoginError(1, des);
            }
        } catch (Exception e) {
        }
    }
}
