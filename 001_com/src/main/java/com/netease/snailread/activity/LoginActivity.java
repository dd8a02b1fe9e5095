/*
 * Acts as the entry screen for login. It offers phone, account, Sina and WeChat buttons, and it
 * also receives the final login result. Launch helpers set static fields first (target class,
 * pending push URL, result mode), since these fields outlive the activity instance and steer what
 * happens after a login. The OAuth channels finish in onSuccess or onError. In result mode the
 * success path relaunches this activity with a login_result extra, and onNewIntent then opens the
 * target class, opens the push URL, or returns RESULT_OK. A message handler and a DataRepository
 * listener are registered in onCreate and removed in onDestroy.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.log.Logger;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.LogoutManager;
import com.netease.snailread.view.span.UrlClickSpan;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class LoginActivity extends BaseActivity implements URSAPICallback {
    /**
     * Set in onCreate and cleared in onDestroy, so finishInstance only finishes a live screen.
     */
    private static LoginActivity instance = null;

    /**
     * Static, so the value from the last launch helper also decides bindViews, startUrsLogin,
     * onSuccess and onError.
     */
    private static boolean isForResult = false;

    /**
     * When set, onNewIntent starts this class after a successful login and then clears it.
     */
    private static Class targetClass = null;
    /**
     * Opened through SchemeHelper after a successful login when no target class is set.
     */
    private static String pendingPushUrl = null;

    private FrameLayout mainLayout;

    private View loadingView;

    private View mobileButton;
    private View sinaButton;
    private View weixinButton;
    private View emailButton;
    private View cancelButton;
    private TextView protocolText;

    /**
     * Channel code of the started login; on success it is stored as the last login type, and
     * onCreate later uses that value as an index into the login_type array.
     */
    static int loginChannel = -1;

    /**
     * Shared by the init, ticket and login-token requests; each call overwrites the previous id.
     */
    int initRequestId = 0;

    /**
     * Only launchForTarget sets this; it makes onNewIntent close HomeMainActivity before starting
     * the target.
     */
    private static boolean openTargetAfterLogin = false;

    /**
     * Clears both post-login destinations so that a stale target or push URL from an earlier
     * launch is not used.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        targetClass = null;
        pendingPushUrl = null;
        Intent intent = new Intent(activity, LoginActivity.class);
        isForResult = false;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    public static void launchFromFragment(Fragment fragment, int requestCode) {
        targetClass = null;
        pendingPushUrl = null;
        Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
        isForResult = false;
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    /**
     * The only launch helper that can turn result mode on; the login type makes readIntent start
     * that channel at once.
     */
    public static void launchWithLoginType(Activity activity, int requestCode, LoginType loginType, boolean forResult) {
        targetClass = null;
        pendingPushUrl = null;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login_type", loginType);
        isForResult = forResult;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }


    /**
     * The position is passed back in the RESULT_OK intent after a successful login.
     */
    public static void launchWithPosition(Activity activity, int requestCode, int position, LoginType loginType) {
        targetClass = null;
        pendingPushUrl = null;
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login_type", loginType);
        intent.putExtra("position", position);
        isForResult = false;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }


    public static void launchForTarget(Activity activity, Class targetClz) {
        targetClass = targetClz;
        pendingPushUrl = null;
        openTargetAfterLogin = true;
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }


    /**
     * Does not reset isForResult or openTargetAfterLogin, so those keep their values from earlier
     * launches.
     */
    public static void launchWithPushUrl(Activity activity, String url) {
        pendingPushUrl = url;
        targetClass = null;
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_stay_orig);
    }

    /**
     * Finishes the current login screen from static code, such as the error path in result mode.
     */
    public static void finishInstance() {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Delivers the success flag that onNewIntent reads; CLEAR_TOP removes the activities above the
     * login screen on the task.
     */
    public static void launchWithResult(Activity activity, boolean success) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login_result", success);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseLayoutEnabled(false);
        setContentView(R.layout.activity_login_new);
        instance = this;
        // The handler and listener are removed again in onDestroy.
        NELoginAPIFactory.getInstance().registerHandler(mh);
        DataRepository.getInstance().addListener(loginListener);
        // readIntent may start a login channel before the views are bound; none of the start
        // methods touch views.
        readIntent();
        bindViews();
        initMobIfNeeded();
        onKeyboardVisibilityChanged(true, -1);
        setupProtocolText();
        int type = AppPreferences.getLastLoginType();
        // Both bounds checks keep the stored index valid, e.g. a stored 4 shows a tip only if the
        // array has at least five entries.
        if (type > -1) {
            String[] loginTypes = getResources().getStringArray(R.array.login_type);
            if (type < loginTypes.length) {
                String tip = getString(R.string.last_login_type_tip, loginTypes[type]);
                ToastUtils.show(this, tip);
            }
        }
        SkinManager.getInstance().refreshActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntent() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        LoginType loginType = (LoginType) intent.getSerializableExtra("login_type");
        if (loginType != null) {
            switch (loginType) {
                case URS:
                    startUrsLogin();
                    break;
                case SINA:
                    startSinaLogin();
                    break;
                case MOBILE:
                    startMobileLogin();
                    break;
                case WECHAT:
                    startWechatLogin();
                    break;
            }
        }
    }

    private void bindViews() {
        mainLayout = (FrameLayout) findViewById(R.id.linearlayout_main);


        mobileButton = findViewById(R.id.ll_mobile_login);
        mobileButton.setOnClickListener(clickListener);
        sinaButton = findViewById(R.id.btn_sina_login);
        sinaButton.setOnClickListener(clickListener);
        weixinButton = findViewById(R.id.btn_weixin_login);
        weixinButton.setOnClickListener(clickListener);
        emailButton = findViewById(R.id.btn_email_login);
        emailButton.setOnClickListener(clickListener);
        cancelButton = findViewById(R.id.iv_top_bar_cancel);
        cancelButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.pb_loading);
        // In result mode the loading state is left as the layout sets it.
        if (!isForResult) {
            setLoading(false);
        }
        protocolText = (TextView) findViewById(R.id.tv_protocol);
    }

    private void setupProtocolText() {
        SpannableString spannableString = new SpannableString(getString(R.string.sr_protocol_2));
        // Link the service terms and the privacy policy inside the protocol text
        spannableString.setSpan(new UrlClickSpan("https://reader.example/special/002164I9/service.html"), 4, 8,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UrlClickSpan("https://reader.example/special/002164I9/privacy.html"), 11, 15,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the click spans; without it the spans do
        // nothing.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final boolean isReady() {
        return true;
    }

    private void initMobIfNeeded() {
        if (NEConfig.needMobInit()) {
            initMobApp();
        }
    }

    final void setLoading(boolean loading) {
        // Disabling every button while loading stops a second login from starting during the first
        // one.
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        mobileButton.setEnabled(!loading);
        sinaButton.setEnabled(!loading);
        weixinButton.setEnabled(!loading);
        emailButton.setEnabled(!loading);
        cancelButton.setEnabled(!loading);
    }

    private void initMobApp() {
        initRequestId = NELoginAPIFactory.getInstance().requestInitMobApp();
    }

    /**
     * Reuses initRequestId, replacing any init request id stored earlier.
     */
    final void requestTickets() {
        initRequestId = NELoginAPIFactory.getInstance().requestGetTickets();
    }

    private int position = -1;

    View.OnClickListener clickListener = new LoginClickListener(this);


    public void startMobileLogin() {
        // Phone login is code 1; the Sina, WeChat and account methods below set 2, 4 and 0.
        loginChannel = 1;
        MobileLoginStepOneActivity.start(this, isForResult);
    }

    public void startSinaLogin() {
        loginChannel = 2;
        // The result comes back through this activity's URSAPICallback, onSuccess or onError.
        URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.SINAWEIBO, this);
    }

    public void startWechatLogin() {
        loginChannel = 4;
        URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.WEIXIN, this);
    }

    public void startUrsLogin() {
        loginChannel = 0;
        // Result mode opens the bind variant of the account screen.
        if (isForResult) {
            URSLoginActivity.startForBind(this, true);
        } else {
            URSLoginActivity.start(this);
        }
    }

    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is unregistered before its queued messages are removed, and only then is it
        // cleared; instance is cleared last, so finishInstance cannot reach this destroyed screen.
        destroyed = true;
        NELoginAPIFactory.getInstance().removeHandler(mh);
        DataRepository.getInstance().removeListener(loginListener);
        if (mh != null) {
            mh.removeCallbacksAndMessages(null);
            mh = null;
        }
        instance = null;
    }


    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out to the bottom, which matches the slide-in used by every launch
        // helper.
        overridePendingTransition(-1, R.anim.base_slide_bottom_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Buttons are disabled while the result is handled, since every branch below ends with
        // finish.
        setLoading(true);
        boolean success = intent.getBooleanExtra("login_result", false);
        if (success) {
            // Records the channel so the next visit can show the last-used login type.
            AppPreferences.setLastLoginType(loginChannel);
            if (targetClass != null) {
                try {
                    // Closing HomeMainActivity first means the target does not sit on top of an
                    // old home screen.
                    if (openTargetAfterLogin) {
                        ActivityTracker.getInstance().finishActivity("HomeMainActivity", false);
                    }
                    Intent targetIntent = new Intent(this, targetClass);
                    startActivity(targetIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    targetClass = null;
                    openTargetAfterLogin = false;
                    finish();
                }
            } else {
                // If the push URL is empty or SchemeHelper cannot open it, control falls through
                // to returning a plain result.
                if (!TextUtils.isEmpty(pendingPushUrl) &&
                        SchemeHelper.open(this, pendingPushUrl)) {
                    pendingPushUrl = null;
                    finish();
                } else {
                    // A position from launchWithPosition is sent back to the caller; otherwise
                    // only RESULT_OK is set.
                    if (position > -1) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("position", position);
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Registered with the login API factory in onCreate; its messages go to LoginMessageHandler.
     */
    private Handler mh = new Handler(new LoginMessageHandler(this));


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that OAuth flows started by authorize can finish.
        URSOauth.obtain().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object extra) {
        // The token object's type depends on the API: a Weibo access token for AUTH_SINA_WEIBO and
        // a WeChat token for AUTH_WX.
        OauthToken oauthToken = (OauthToken) result;
        if (ursapi == URSAPI.AUTH_SINA_WEIBO) {
            Oauth2AccessToken token = (Oauth2AccessToken) oauthToken.getOauthTokenObject();
            AppPreferences.setSinaUnionId(token.getUid());
            AppPreferences.setSinaAccessToken(token.getToken());
        } else if (ursapi == URSAPI.AUTH_WX) {
            WechatAccessToken token = (WechatAccessToken) oauthToken.getOauthTokenObject();
            AppPreferences.setWechatOpenId(token.openId);
            AppPreferences.setWechatUnionId(token.unionId);
            AppPreferences.setWechatAccessToken(token.accessToken);
        }
        // Result mode only hands the success back; otherwise the account is saved and a
        // login-token request is started.
        if (isForResult) {
            LoginActivity.launchWithResult(this, true);
        } else {
            AppPreferences.saveAccount(loginChannel, oauthToken.getToken(), oauthToken.getUsername());
            initRequestId = LogoutManager.requestLoginToken();
        }
    }

    private ResponseCallback loginListener = new LoginAccountListener(this);

    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object response, Object extra) {
        String errorStr;
        // Error code 400 maps to the no-WeChat tip, -2 and 502 map to the cancel tip, and any
        // other code is logged and shown as a generic failure.
        switch (errorCode) {
            case 400:
                errorStr = getResources().getText(R.string.tip_login_no_wechat).toString();
                break;
            case -2:
            case 502:
                errorStr = getResources().getText(R.string.tip_login_cancel).toString();
                break;
            default:
                Logger.error("Login:login:sanfang2", "URS:errorCode=" + errorCode + ",des=" + response);
                errorStr = getResources().getText(R.string.tip_login_fail).toString();
                break;
        }
        setLoading(false);
        ToastUtils.show(errorStr);
        // In result mode a failed or cancelled login closes this screen.
        if (isForResult) {
            finishInstance();
        }
    }
}
