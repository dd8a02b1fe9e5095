/*
 * Second step of signing in, or of binding an account, with the phone number passed to launch or
 * launchForBind. The user either enters an SMS code, which goes through NELoginAPIFactory (an
 * optional app-init request, then a code request, then verification), or a password, which goes to
 * URSdk with this activity as its URSAPICallback. In onSuccess, bind mode hands over to
 * LoginActivity, while a normal sign-in records the mobile login type and requests a login token.
 * A Handler registered with NELoginAPIFactory and a ResponseCallback added to DataRepository both
 * stay in place from onCreate to onDestroy. In bind mode, leaving the screen also finishes
 * LoginActivity.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.logging.Logger;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.LogoutManager;

@SuppressWarnings("all")
public class MobileLoginStepTwoActivity extends BaseActivity implements URSAPICallback {

    private TextView loginButton;

    /**
     * True while the SMS-code layout is shown (set by showSmsCodeMode) and false after
     * showPasswordMode; doLogin reads it to choose between SMS-code verification and password
     * login.
     */
    private boolean passwordMode = true;
    private View passwordLayout;
    private View smsCodeLayout;
    private TextView forgetPasswordView;

    /**
     * These keys name both the launch intent extras and the saved instance state entries, so
     * onCreate reads either source the same way.
     */
    private static final String EXTRA_PHONE_NUM = "extra_phone_num";
    private static final String EXTRA_IS_BIND = "extra_is_bind";
    private static final String EXTRA_SET_PWD = "extra_set_pwd";

    private String phoneNum;
    EditText passwordInput;
    View deleteAllView;
    private EditText smsCodeInput;
    private TextView phoneText;
    private RadioButton smsRadio;
    private RadioButton passwordRadio;
    TextView sendCodeView;
    TextView countDownView;
    private CountDownTimer countDownTimer;
    private TextView smsTipView;

    boolean isBind;
    private boolean setPwd;

    /**
     * Holds the id returned by LogoutManager.requestLoginToken or DataRepository.requestRegister,
     * and stays -1 until one of them has run.
     */
    int pendingRequestId = -1;
    /**
     * Id of the latest NELoginAPIFactory request; app init, SMS-code request and code verification
     * each overwrite it.
     */
    int ursRequestId = 0;
    boolean unusedFlag = false;

    /**
     * Registered with NELoginAPIFactory in onCreate; onDestroy unregisters it, drops its queued
     * messages and then sets it to null.
     */
    private Handler handler = new Handler(new MobileLoginHandlerCallback(this));

    private ResponseCallback eventListener = new MobileLoginResponseCallback(this);

    // Lets the handler callback show the tip for a URS error code.
    static void showErrorTip(MobileLoginStepTwoActivity activity, int errorCode) {
        activity.showUrsErrorTip(errorCode);
    }

    /**
     * Starts the normal sign-in flow; launchForBind differs only in setting EXTRA_IS_BIND to true.
     * setPwd decides whether the screen opens in password mode or in SMS-code mode.
     */
    public static void launch(Context context, String phoneNum, boolean setPwd) {
        Intent intent = new Intent(context, MobileLoginStepTwoActivity.class);
        intent.putExtra(EXTRA_PHONE_NUM, phoneNum);
        intent.putExtra(EXTRA_SET_PWD, setPwd);
        intent.putExtra(EXTRA_IS_BIND, false);
        context.startActivity(intent);
    }

    public static void launchForBind(Context context, String phoneNum, boolean setPwd) {
        Intent intent = new Intent(context, MobileLoginStepTwoActivity.class);
        intent.putExtra(EXTRA_PHONE_NUM, phoneNum);
        intent.putExtra(EXTRA_SET_PWD, setPwd);
        intent.putExtra(EXTRA_IS_BIND, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);

        // A recreated activity takes its values from what onSaveInstanceState stored, so the phone
        // number, bind flag and setPwd survive recreation.
        if (savedInstanceState != null) {
            isBind = savedInstanceState.getBoolean(EXTRA_IS_BIND, false);
            setPwd = savedInstanceState.getBoolean(EXTRA_SET_PWD, false);
            phoneNum = savedInstanceState.getString(EXTRA_PHONE_NUM);
        } else {
            isBind = getIntent().getBooleanExtra(EXTRA_IS_BIND, false);
            setPwd = getIntent().getBooleanExtra(EXTRA_SET_PWD, false);
            phoneNum = getIntent().getStringExtra(EXTRA_PHONE_NUM);
        }

        NELoginAPIFactory.getInstance().registerHandler(handler);

        DataRepository.getInstance().addListener(eventListener);

        // The layout has to be set before initViews, which looks up every view by id.
        setContentView(R.layout.activity_mobile_login_step_two);
        initViews();

        SkinManager.getInstance().applySkin(this);
    }

    private void initViews() {
        setBackIcon();

        viewLine.setVisibility(View.GONE);

        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        smsCodeInput = (EditText) findViewById(R.id.et_sms_code);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        countDownView = (TextView) findViewById(R.id.tv_code_count_down);
        smsTipView = (TextView) findViewById(R.id.tv_sms_tip);
        passwordLayout = findViewById(R.id.layout_password);
        smsCodeLayout = findViewById(R.id.layout_sms_code);
        forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
        loginButton = (TextView) findViewById(R.id.tv_login);
        passwordRadio = (RadioButton) findViewById(R.id.rb_password_login);
        smsRadio = (RadioButton) findViewById(R.id.rb_sms_code_login);
        deleteAllView = findViewById(R.id.iv_delete_all);

        phoneText.setText(getString(R.string.ui_mobile_login_step_two_phone_number, phoneNum));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear button's space reserved in the layout
                // while the field is empty.
                if (TextUtils.isEmpty(s.toString())) {
                    deleteAllView.setVisibility(View.INVISIBLE);
                } else {
                    deleteAllView.setVisibility(View.VISIBLE);
                }
            }
        });
        deleteAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged above, which then hides this button
                // again.
                passwordInput.setText("");
            }
        });
        // If setPwd is set, the screen opens in password mode with its radio checked and the
        // keyboard shown after a delay; otherwise it opens in SMS-code mode without the keyboard.
        if (setPwd) {
            showPasswordMode();
            passwordRadio.setChecked(true);
            delayShowSoftInput(passwordInput);
        } else {
            showSmsCodeMode();
            smsRadio.setChecked(true);
        }
        // Bind mode changes both the title and the button label, and setLoadingState keeps
        // choosing the bind labels after this.
        if (isBind) {
            tvTitle.setText(R.string.ui_mobile_login_step_two_title_bind);
        } else {
            tvTitle.setText(R.string.ui_mobile_login_step_two_title);
        }
        if (isBind) {
            loginButton.setText(R.string.ui_mobile_login_step_two_bind_button);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnStatus;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnStatus = true;
                break;
            default:
                returnStatus = super.onOptionsItemSelected(item);
                break;
        }
        return returnStatus;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_PHONE_NUM, phoneNum);
        outState.putBoolean(EXTRA_IS_BIND, isBind);
        outState.putBoolean(EXTRA_SET_PWD, setPwd);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and stops the countdown. Queued messages are
        // cleared, and the handler is set to null only after removeHandler has been given that
        // same instance.
        super.onDestroy();
        DataRepository.getInstance().removeListener(eventListener);
        NELoginAPIFactory.getInstance().removeHandler(handler);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void doClickSmsCodeButton(View view) {
        showSmsCodeMode();
    }

    public void doClickPasswordButton(View view) {
        showPasswordMode();
    }

    /**
     * Shows only the SMS-code layout, hides the forgot-password link and moves the highlight
     * colour to the SMS radio; showPasswordMode is its mirror image.
     */
    private void showSmsCodeMode() {
        passwordMode = true;
        passwordLayout.setVisibility(View.GONE);
        smsCodeLayout.setVisibility(View.VISIBLE);
        forgetPasswordView.setVisibility(View.GONE);
        smsRadio.setTextColor(getResources().getColor(R.color.mobile_login_btn_selector));
        passwordRadio.setTextColor(getResources().getColor(R.color.mobile_login_btn_normal));
    }

    private void showPasswordMode() {
        passwordMode = false;
        passwordLayout.setVisibility(View.VISIBLE);
        smsCodeLayout.setVisibility(View.GONE);
        forgetPasswordView.setVisibility(View.VISIBLE);
        passwordRadio.setTextColor(getResources().getColor(R.color.mobile_login_btn_selector));
        smsRadio.setTextColor(getResources().getColor(R.color.mobile_login_btn_normal));
    }

    public void doSwitchTextPassword(View v) {
        // Checked shows the password as plain text; unchecked restores masking.
        if (((CheckBox) v).isChecked()) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can reset the cursor, so it is moved back to the end of the
        // current text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    public void getSmscode(View view) {
        phoneText.setText(getString(R.string.ui_mobile_login_step_two_phone_code, phoneNum));
        requestSmsCode();
        // sendCodeView stays disabled until a countdown started by startCountDown finishes; within
        // this class nothing else enables it again.
        sendCodeView.setEnabled(false);
    }

    public void doForgetPassword(View v) {
        // Opens the password-recovery page in BrowserActivity, with NEConfig.getId() appended as
        // the id query parameter.
        BrowserActivity.launch(
                this,
                "https://passport.example/yd/appin?module=offlinePasswordFind&id=" + NEConfig.getId(),
                getString(R.string.ui_mobile_login_step_two_find_password));
    }

    private void verifySmsCode(String code) {
        // Before verifying, the abnormal-state query flag and the leak-state query are set on the
        // options. The returned id replaces ursRequestId, and unlike password login no loading
        // state is set.
        LoginOptions loginoption = new LoginOptions();
        loginoption.setAbnormalStateQueryFlag(1);
        loginoption.queryLeakState();
        ursRequestId = NELoginAPIFactory.getInstance().vertifySmsCode(phoneNum, code, loginoption);
    }

    public void doLogin(View view) {
        if (passwordMode) {
            String smsCode = smsCodeInput.getText().toString();
            // An empty code only shows a toast; any non-empty code is sent for verification
            // without a format check.
            if (!smsCode.equals("")) {
                verifySmsCode(smsCode);
            } else {
                ToastUtils.show(R.string.ui_mobile_login_step_two_sms_code_error);
            }
        } else {
            loginWithPassword();
        }
    }

    private void loginWithPassword() {
        String secondPassword = passwordInput.getText().toString();
        // Passwords shorter than 6 characters, including an empty one, only show a toast: "abc12"
        // (5 characters) is rejected and "abc123" is sent. The screen then enters its loading
        // state, and within this class only onSuccess and onError leave it.
        if (!TextUtils.isEmpty(secondPassword) && secondPassword.length() >= 6) {
            URSdk.customize(this).build().requestURSLogin(phoneNum, secondPassword);
            setLoadingState(true);
        } else {
            ToastUtils.show(R.string.ui_mobile_login_step_two_password_short);
        }
    }

    final void startCountDown() {
        sendCodeView.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        // Runs for 60 s with a tick each second, and each tick shows the whole seconds left, so a
        // millisUntilFinished of 59400 displays 59.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                countDownView.setTextColor(getResources().getColor(R.color.text_hint));
                countDownView.setText(getString(R.string.ui_mobile_login_unactive_resend_msg,
                        millisUntilFinished / 1000));
            }

            // Brings back the send button, enables it again (getSmscode disabled it) and clears
            // the countdown text.
            public void onFinish() {
                countDownView.setVisibility(View.GONE);
                sendCodeView.setVisibility(View.VISIBLE);
                countDownView.setText("");
                sendCodeView.setEnabled(true);
                sendCodeView.setTextColor(getResources().getColor(R.color.title_text_light));
            }

        };
        countDownTimer.start();
    }

    final void refreshRequestId() {
        pendingRequestId = LogoutManager.requestLoginToken();
    }

    private void showUrsErrorTip(int errorCode) {
        String code;
        // Maps the SMS-code error codes 412, 413, 415 and 422 to their own tips, and any other
        // code to tip_login_code_null_des. onError maps 413 to a different string.
        switch (errorCode) {
            case 412:
                code = getString(R.string.tip_login_code_cannot_send);
                break;
            case 413:
                code = getString(R.string.tip_login_code_error);
                break;
            case 415:
                code = getString(R.string.tip_login_code_login_more);
                break;
            case 422:
                code = getString(R.string.tip_login_code_locked);
                break;
            default:
                code = getString(R.string.tip_login_code_null_des);
                break;
        }
        ToastUtils.show(code);
    }

    private void requestSmsCode() {
        // When NEConfig.needMobInit() is true, only the app-init request is made and no code is
        // requested on this call.
        if (NEConfig.needMobInit()) {
            ursRequestId = NELoginAPIFactory.getInstance().requestInitMobApp();
        } else {
            sendSmsCode();
        }
    }

    final void sendSmsCode() {
        ursRequestId = NELoginAPIFactory.getInstance().aquireSmsCode(phoneNum);
    }

    final void requestTokenForAccount() {
        pendingRequestId = DataRepository.getInstance().requestRegister("", null);
    }

    @Override
    public void onSuccess(URSAPI api, Object data, Object extra) {
        // Bind mode hands control to LoginActivity with a result. A normal sign-in saves the
        // mobile login type to AppPreferences and requests a login token, whose id goes into
        // pendingRequestId.
        if (isBind) {
            LoginActivity.launchWithResult(this, true);
        } else {
            AppPreferences.saveNeConfigAccount(LoginType.MOBILE.value());
            refreshRequestId();
        }

        setLoadingState(false);
    }

    @Override
    public void onError(URSAPI api, int module, int errorCode, Object data, Object extra) {
        int errorMsgId;
        // 413, 422 and 2002 each get their own tip, and every other code falls back to
        // tip_login_fail; the raw code is logged in every case.
        switch (errorCode) {
            case 413:
                errorMsgId = R.string.tip_login_wrong;
                break;
            case 422:
                errorMsgId = R.string.tip_login_code_locked;
                break;
            case 2002:
                errorMsgId = R.string.tip_network_err;
                break;
            default:
                errorMsgId = R.string.tip_login_fail;
                break;
        }
        Logger.error("Login:login:mobile2", "URS:errorCode=" + errorCode);
        ToastUtils.show(errorMsgId);
        setLoadingState(false);
    }

    final void setLoadingState(boolean isLoading) {
        // While loading, the button, both inputs and the clear button are disabled and the button
        // shows its loading text. isBind picks between the bind and login labels in both states.
        if (isLoading) {
            loginButton.setEnabled(false);
            passwordInput.setEnabled(false);
            smsCodeInput.setEnabled(false);
            deleteAllView.setEnabled(false);
            if (isBind) {
                loginButton.setText(getText(R.string.ui_mobile_login_step_two_bind_button_loding));
            } else {
                loginButton.setText(getText(R.string.ui_mobile_login_step_two_login_button_loding));
            }
        } else {
            loginButton.setEnabled(true);
            passwordInput.setEnabled(true);
            smsCodeInput.setEnabled(true);
            deleteAllView.setEnabled(true);
            if (isBind) {
                loginButton.setText(getText(R.string.ui_mobile_login_step_two_bind_button));
            } else {
                loginButton.setText(getText(R.string.ui_mobile_login_step_two_login_button));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In bind mode, both the back key and finish call LoginActivity.finishInstance before
        // leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBind) {
            LoginActivity.finishInstance();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (isBind) {
            LoginActivity.finishInstance();
        }
        super.finish();
    }
}
