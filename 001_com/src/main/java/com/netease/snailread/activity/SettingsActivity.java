/*
 * Builds the account settings screen. It wires a click handler on each settings row, shows the app
 * version with an update badge, draws one icon per linked login type, and routes to the login,
 * account, message, skin, feedback and market screens. onCreate registers a ResponseCallback with
 * the DataRepository singleton, and initViews issues the account and cache-size requests whose ids
 * are kept in fields; onDestroy removes the callback. Rows that need login start LoginActivity
 * with request code 1546 or 1547. onActivityResult continues to the target screen only on
 * RESULT_OK and then sets result 1 for the caller. releaseResources sets result 2 and finishes.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.skin.SkinUtils;
import com.netease.snailread.update.DownLoadService;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ScreenUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.SharePopupController;
import com.netease.snailread.view.ThreeItemPopup;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SettingsActivity extends BaseActivity
{
    /**
     * Id returned by requestAccounts in initViews; -1 until that call runs.
     */
    private int bindAccountsRequestId = -1;
    /**
     * Request ids from DataRepository, where -1 means no request issued; showClearCacheConfirm
     * treats any clearCacheRequestId other than -1 as a clear still in progress and refuses a
     * second one.
     */
    int cacheSizeRequestId = -1;
    int clearCacheRequestId = -1;

    /**
     * Gets this activity at construction; registered in onCreate and removed in onDestroy so the
     * repository stops calling into a destroyed screen.
     */
    private ResponseCallback accountChangeListener = new SettingsCacheCallback(this);

    private ImageView bindPhoneIcon;
    private ImageView bindWechatIcon;
    private ImageView bindWeiboIcon;
    private ImageView bindEmailIcon;
    /**
     * Indexed by LoginType ordinal and filled in initBindIcons; slots for types without an icon
     * stay null and updateBindIcons skips them.
     */
    private ImageView[] bindIcons;

    private TextView currentSkinText;
    private RelativeLayout skinSettingLayout;

    private RelativeLayout accountManageLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout judgeLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout msgSettingsLayout;
    private RelativeLayout clearCacheLayout;
    private View settingMainLayout;
    private View logoutView;

    TextView clearSizeText;
    private SharePopupController shareDialog;
    /**
     * Handed to shareDialog on every show call from shareRecommend.
     */
    private SharePopupController.ShareContentProvider shareListener = new ShareImageProvider(this);

    // Lets the listener classes refresh the bind icons
    static void onBindListChanged(SettingsActivity activity, List<LoginType> bindList)
    {
        activity.updateBindIcons(bindList);
    }

    /**
     * Does nothing for a null caller; the caller later gets result 1 after a login made from here,
     * or 2 from releaseResources.
     */
    public static void start(Activity activity, int requestCode)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setBaseLayoutEnabled(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_layout);

        shareDialog = new SharePopupController(this);

        initViews();

        // Registration is undone in onDestroy; the request ids this listener can match are
        // assigned inside initViews just above.
        DataRepository.getInstance().addListener(accountChangeListener);

        SkinManager.getInstance().refreshActivity(this);
    }

    private void initViews()
    {
        tvTitle.setText(R.string.user_item_text_account_settings);

        Drawable arrowDrawable = getResources().getDrawable(R.drawable.base_top_bar_back_ic);
        setLeftDrawable(arrowDrawable);
        settingMainLayout = findViewById(R.id.rl_setting_main);
        logoutView = findViewById(R.id.tv_logout);
        clearSizeText = (TextView) findViewById(R.id.tv_clear_size);
        aboutLayout = (RelativeLayout) findViewById(R.id.relativelayout_about);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.relativelayout_clear_cache);
        msgSettingsLayout = (RelativeLayout) findViewById(R.id.relativelayout_msg_settings);
        judgeLayout = (RelativeLayout) findViewById(R.id.relativelayout_judge);
        feedbackLayout = (RelativeLayout) findViewById(R.id.relativelayout_feedback);
        accountManageLayout = (RelativeLayout) findViewById(R.id.relativelayout_account_manage);
        skinSettingLayout = (RelativeLayout) findViewById(R.id.relativelayout_skin_setting);
        currentSkinText = (TextView) findViewById(R.id.tv_current_skin);

        // Logout is offered only to a logged-in user whose isFreeAccount is true; onActivityResult
        // shows it again after a successful login.
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().isFreeAccount())
        {
            logoutView.setVisibility(View.VISIBLE);
        }
        else
        {
            logoutView.setVisibility(View.GONE);
        }

        logoutView.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        msgSettingsLayout.setOnClickListener(this);
        judgeLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        findViewById(R.id.layout_recommend).setOnClickListener(this);
        accountManageLayout.setOnClickListener(this);
        skinSettingLayout.setOnClickListener(this);

        TextView versionTip = (TextView) findViewById(R.id.tv_version);
        versionTip.setText(String.format(getString(R.string.setting_version_text),
                ScreenUtils.getVersionName(this)));

        // A negative comparison of the installed version name against the stored update version
        // shows the new-version badge.
        boolean newVer = JsonUtils.compareVersions(ScreenUtils.getVersionName(this),
                AppPreferences.getUpAppVersion()) < 0;
        if (newVer)
        {
            findViewById(R.id.new_version_iv).setVisibility(View.VISIBLE);
            // The badge row only gets a click handler when a download URL is stored; onClick reads
            // the URL again when the row is tapped.
            if (!TextUtils.isEmpty(AppPreferences.getUpAppUrl()))
            {
                findViewById(R.id.new_version_layout).setOnClickListener(this);
            }
        }

        initBindIcons();

        // Ids are kept so the registered callback can tell which response belongs to which
        // request.
        bindAccountsRequestId = DataRepository.getInstance().requestAccounts();
        cacheSizeRequestId = DataRepository.getInstance().requestCacheSize();

        // Fills the current-skin label.
        showUserName();
    }

    @Override
    public void onDestroy()
    {
        // Releases the share dialog and unregisters the listener before the base class tears down.
        shareDialog.clear();
        DataRepository.getInstance().removeListener(accountChangeListener);

        super.onDestroy();
    }

    @Override
    public void finish()
    {
        // Tracked on every close, including the finish calls from onActivityResult and
        // releaseResources.
        EventTracker.trackAccount1_13();
        super.finish();
    }

    @Override
    public void onClick(View view)
    {
        // Any id not handled below is passed on to BaseActivity.onClick.
        boolean dispatch = false;

        switch (view.getId())
        {
            case R.id.tv_logout:// 退出登录
                EventTracker.trackAccount1_17();
                showLogoutDialog();
                break;
            case R.id.relativelayout_about:
                AboutActivity.start(this);
                EventTracker.trackAccount1_16();
                break;
            case R.id.layout_recommend:
                shareRecommend();
                EventTracker.logEvent("", new String[0]);
                break;
            case R.id.relativelayout_judge:
                openMarket();
                break;
            case R.id.new_version_layout:
                downloadNewVersion(AppPreferences.getUpAppUrl());
                break;
            case R.id.relativelayout_feedback:
                FeedBackActivity.startWithoutScreenshot(this, 4, null);
                EventTracker.trackAccount1_8();
                break;
            case R.id.relativelayout_clear_cache:
                // 清除缓存
                EventTracker.trackAccount1_15();
                showClearCacheConfirm();
                break;
            case R.id.relativelayout_msg_settings:
                //消息通知设置
                EventTracker.trackAccount1_14();
                UserSession userSession = UserSession.getInstance();
                if (!userSession.isLoggedIn())
                {
                    // Request code 1546 sends the user on to message settings in onActivityResult
                    // once login succeeds.
                    LoginActivity.launchForResult(this, 1546);
                }
                else
                {
                    MessageSettingsActivity.start(this);
                }
                break;
            case R.id.relativelayout_account_manage:
                EventTracker.trackAccount1_6();
                // Accounts where isFreeAccount is false go through login first with code 1547; the
                // break inside the if keeps AccountManagerActivity from opening directly.
                if (!UserSession.getInstance().isFreeAccount())
                {
                    LoginActivity.launchForResult(this, 1547);
                    break;
                }
                // 绑定账号管理
                AccountManagerActivity.start(this, 3);
                break;
            case R.id.relativelayout_skin_setting:
                // 换肤
                SkinConfigActivity.start(this, 1548);
                EventTracker.logEvent("", new String[0]);
                break;
            default:
                dispatch = true;
                break;
        }

        if (dispatch)
        {
            super.onClick(view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // After login from the message row: show logout, continue to message settings, and report
        // result 1 to the caller.
        if (requestCode == 1546)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                logoutView.setVisibility(View.VISIBLE);
                MessageSettingsActivity.start(this);
                setResult(1);
            }
        }
        else if (requestCode == 3)
        {// 绑定管理返回结果处理
            if (Activity.RESULT_OK == resultCode)
            {
                // Missing result data counts as an empty list, so every bind icon switches to its
                // inactive drawable.
                List<LoginType> bindList = (data == null) ? Collections.<LoginType>emptyList() :
                        (List<LoginType>) data.getSerializableExtra("extra_bind_list");
                updateBindIcons(bindList);
            }
        }
        else if (requestCode == 1547)
        {
            // Same flow as 1546 but continuing to account management with request code 3.
            if (resultCode == Activity.RESULT_OK)
            {
                logoutView.setVisibility(View.VISIBLE);
                AccountManagerActivity.start(this, 3);
                setResult(1);
            }
        }
        else if (requestCode == 1548)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Closes settings after the skin screen reports success.
                finish();
            }
        }
    }

    private void shareRecommend()
    {
        shareDialog.show(shareListener, "recommend_friend");
    }

    private void downloadNewVersion(String url)
    {
        Intent intent = new Intent(this, DownLoadService.class);
        intent.putExtra("download_url", url);
        startService(intent);

        ToastUtils.showToast(this, R.string.setting_download_new_version_tip);
    }

    private void openMarket()
    {
        try
        {
            // Builds a market link for this app's own package; if no app can open it, the catch
            // shows a toast.
            Uri uri = Uri.parse("market://details?id=" + this.getPackageName());

            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the market app open in its own task.
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goMarket);
        }
        catch (ActivityNotFoundException e)
        {
            ToastUtils.showToast("未发现应用市场");
        }

    }

    private void initBindIcons()
    {
        bindPhoneIcon = (ImageView) findViewById(R.id.iv_bind_phone);
        bindWechatIcon = (ImageView) findViewById(R.id.iv_bind_wechat);
        bindWeiboIcon = (ImageView) findViewById(R.id.iv_bind_weibo);
        bindEmailIcon = (ImageView) findViewById(R.id.iv_bind_email);

        // Sized by the number of LoginType values, but only the four types with an icon get a slot
        // filled.
        bindIcons = new ImageView[LoginType.values().length];
        bindIcons[LoginType.URS.ordinal()] = bindEmailIcon;
        bindIcons[LoginType.MOBILE.ordinal()] = bindPhoneIcon;
        bindIcons[LoginType.SINA.ordinal()] = bindWeiboIcon;
        bindIcons[LoginType.WECHAT.ordinal()] = bindWechatIcon;
    }

    void updateBindIcons(List<LoginType> bindList)
    {
        // Copies into a LinkedList because matched entries are removed below; null or empty input
        // becomes the immutable empty list, which is never removed from since nothing in it can
        // match.
        List<LoginType> list = (bindList == null || bindList.isEmpty()) ?
                Collections.<LoginType>emptyList() : new LinkedList<LoginType>(bindList);

        LoginType type;
        ImageView bindIcon;
        int loginTypeValue;

        // For each ordinal that has an icon, scan the list for a matching entry. With bindList
        // [MOBILE], the phone icon gets its active drawable and the email, weibo and wechat icons
        // get their inactive ones.
        for (int loginTypeOrdinal = 0, len = bindIcons.length; loginTypeOrdinal < len; loginTypeOrdinal++)
        {
            bindIcon = bindIcons[loginTypeOrdinal];
            if (bindIcon == null)
            {
                continue;
            }

            type = null;
            boolean bind = false;
            for (LoginType item : list)
            {
                loginTypeValue = item.ordinal();
                if (loginTypeValue == loginTypeOrdinal)
                {
                    type = item;
                    bind = true;
                    break;
                }
            }

            int resBind = getBindDrawable(loginTypeOrdinal, bind);
            // getBindDrawable returns 0 for types outside its four cases, and a 0 result hides the
            // icon.
            if (resBind > 0)
            {
                bindIcon.setVisibility(View.VISIBLE);
                bindIcon.setImageResource(resBind);
            }
            else
            {
                bindIcon.setVisibility(View.GONE);
            }

            if (type != null)
            {
                // Drops the matched entry so scans for later ordinals go over fewer items; a
                // duplicate entry stays behind but matches nothing else.
                list.remove(type);
            }
        }
    }

    private int getBindDrawable(final int loginTypeOrdinal, boolean bind)
    {
        int drawableRes = 0;

        // Maps the ordinal back to its LoginType; any type without a case leaves drawableRes at 0.
        final LoginType type = LoginType.valueOf(loginTypeOrdinal);
        switch (type)
        {
            case URS:
                drawableRes = bind ? R.drawable.account_mail_active : R.drawable.account_mail_disactive;
                break;
            case MOBILE:
                drawableRes = bind ? R.drawable.account_phone_active : R.drawable.account_phone_disactive;
                break;
            case WECHAT:
                drawableRes = bind ? R.drawable.account_wechat_active : R.drawable.account_wechat_disactive;
                break;
            case SINA:
                drawableRes = bind ? R.drawable.account_weibo_active : R.drawable.account_weibo_disactive;
                break;
        }

        return drawableRes;
    }

    private void showUserName()
    {
        // Raw skin name from SkinManager is turned into display text by SkinUtils before it is
        // shown.
        String skinName = SkinManager.getInstance().getSkinName();
        skinName = SkinUtils.getSkinName(getResources(), skinName);
        currentSkinText.setText(skinName);
    }

    private void showLogoutDialog()
    {
        // Confirmation dialog built from the logout title, content, cancel and confirm strings.
        SettingsExitDialog dialog = new SettingsExitDialog(this,
                SettingsActivity.this,
                R.string.user_login_logout_dialog_title,
                R.string.user_login_logout_dialog_content,
                R.string.user_login_logout_dialog_cancel,
                R.string.user_login_logout_dialog_positive);
        dialog.show();
    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();

        // Runs after the base cleanup: the caller receives result 2 and this screen closes.
        setResult(2);
        finish();
    }

    private void showClearCacheConfirm()
    {
        // Only one clear may run at a time; ClearCacheListener receives this activity to act on
        // the user's choice.
        if (clearCacheRequestId == -1)
        {
            ThreeItemPopup threeItemPopup = ThreeItemPopup.create(SettingsActivity.this);
            threeItemPopup.setTitle(R.string.activity_setting_clear_cache_confirm_hint)
                    .setConfirmStyle(R.string.activity_setting_clear_cache_confirm_yes,
                            R.color.new_emphasis_color,
                            -1)
                    .setCancelText(R.string.activity_setting_clear_cache_confirm_no)
                    .setOnItemClickListener(new ClearCacheListener(this))
                    .show().showAt(settingMainLayout);
        }
        else
        {
            // A clear is already pending, so the user only gets a progress toast.
            ToastUtils.showToast(R.string.activity_setting_clear_cache_processing);
        }


    }
}
