/*
 * Second registration step for the phone number given to launch. onCreate requests an SMS code at
 * once, preceded by an app-init request when NEConfig.needMobInit() is true, and the user then
 * enters the code so it can be verified through NELoginAPIFactory. A Handler registered with
 * NELoginAPIFactory and a ResponseCallback added to DataRepository stay in place from onCreate to
 * onDestroy. The screen also shows the service text with two tappable links.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.PhoneUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.misc.LogoutManager;
import com.netease.snailread.view.span.UrlClickSpan;

public class MobileRegisterStepTwoActivity extends BaseActivity {

    private String phoneNum;
    private TextView phoneText;
    private EditText smsCodeInput;
    TextView sendCodeView;
    TextView countDownView;
    private TextView smsTipView;
    private View smsArea;
    private EditText passwordInput;

    View registerButton;

    /**
     * Id from LogoutManager.requestLoginToken or DataRepository.requestRegister; it is -1 until
     * either of them runs.
     */
    int pendingRequestId = -1;

    /**
     * Set to false in doLogin once a code has passed validation and been sent for verification.
     */
    boolean smsMode = true;

    /**
     * Id of the latest NELoginAPIFactory request; app init, code request and verification each
     * overwrite it.
     */
    int ursRequestId = 0;

    /**
     * Set only in onDestroy.
     */
    boolean destroyed = false;

    private TextView serviceView;

    private CountDownTimer countDownTimer;

    /**
     * Registered with NELoginAPIFactory in onCreate; onDestroy unregisters it, clears its queued
     * messages and sets it to null.
     */
    Handler handler = new Handler(new MobileRegisterHandlerCallback(this));

    private ResponseCallback eventListener = new MobileRegisterResponseCallback(this);

    /**
     * Only the phone number is passed. onCreate reads it from the intent and nothing is written to
     * saved state, so a recreated activity depends on the intent still carrying it.
     */
    public static void launch(Context context, String phoneNumber) {
        Intent intent = new Intent(context, MobileRegisterStepTwoActivity.class);
        intent.putExtra("extra_phone_num", phoneNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);

        super.onCreate(savedInstanceState);
        NELoginAPIFactory.getInstance().registerHandler(handler);
        setContentView(R.layout.activity_mobile_register_step_two);

        DataRepository.getInstance().addListener(eventListener);
        setTitle(R.string.ui_mobile_register_step_two_title);

        Intent intent = getIntent();
        // Without an intent, phoneNum stays null and is used as-is for the label and the SMS
        // request.
        if (intent != null) {
            phoneNum = intent.getStringExtra("extra_phone_num");
        }
        initViews();
        // A code is requested as soon as the screen opens, without the user tapping send.
        requestSmsCode();
    }

    private void initViews() {
        tvTitle.setText(R.string.ui_main_register_mobile_text);
        setBackIcon();

        phoneText = (TextView) findViewById(R.id.tv_phone_number);
        smsCodeInput = (EditText) findViewById(R.id.et_sms_code);
        passwordInput = (EditText) findViewById(R.id.et_login_password);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);

        registerButton = findViewById(R.id.tv_register_btn);
        countDownView = (TextView) findViewById(R.id.tv_code_count_down);
        smsTipView = (TextView) findViewById(R.id.tv_sms_tip);
        smsArea = findViewById(R.id.sms_area);
        serviceView = (TextView) findViewById(R.id.tv_service_description);

        phoneText.setText(getString(R.string.ui_mobile_register_step_two_phone_num, phoneNum));
        setupServiceLinks();
    }

    private void setupServiceLinks() {
        // Characters 4 to 8 and 11 to 15 of sr_protocol_2 become the service link and the privacy
        // link. The offsets are fixed, so they must match that string's text, and a string shorter
        // than 15 characters makes setSpan throw.
        String message = getString(R.string.sr_protocol_2);
        SpannableString spannableString = new SpannableString(message);
        UrlClickSpan serviceSpan = new UrlClickSpan("https://reader.example/special/002164I9/service.html");
        spannableString.setSpan(serviceSpan, 4, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        UrlClickSpan privateSpan = new UrlClickSpan("https://reader.example/special/002164I9/privacy.html");
        spannableString.setSpan(privateSpan, 11, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        serviceView.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps on to the click spans.
        serviceView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private boolean isSmsInputValid() {
        // Always returns true, so the validation in doLogin rests on PhoneUtils.isValidSmsCode.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnStatus = false;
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

    public void getSmscode(View view) {
        requestSmsCode();
    }

    public void doLogin(View view) {
        if (isSmsInputValid()) {
            String code = smsCodeInput.getText().toString();
            // A code is sent only if PhoneUtils.isValidSmsCode accepts it and it is not empty. A
            // rejected empty code gets the null-code toast, and any other rejected code gets the
            // format-error toast.
            if (PhoneUtils.isValidSmsCode(code) && !code.equals("")) {
                smsMode = false;
                // The button stops taking clicks while verification runs; nothing in this class
                // makes it clickable again.
                registerButton.setClickable(false);
                verifySmsCode(code);
            } else {
                if (code.length() == 0) {
                    ToastUtils.show(this, R.string.ui_mobile_register_step_two_sms_code_null_err);
                } else {
                    ToastUtils.show(this, R.string.ui_mobile_register_step_two_sms_code_err);
                }

            }
        }
    }

    final void startCountDown() {
        sendCodeView.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        // Counts down 60 s with a tick each second, each showing the whole seconds left: a
        // millisUntilFinished of 30999 displays 30.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                countDownView.setTextColor(getResources().getColor(R.color.text_hint));
                countDownView.setText(getString(R.string.ui_mobile_login_unactive_resend_msg,
                        millisUntilFinished / 1000));
            }

            // Brings back and enables the send button; the countdown view is hidden but its last
            // text is left in place.
            public void onFinish() {
                countDownView.setVisibility(View.GONE);
                sendCodeView.setVisibility(View.VISIBLE);
                sendCodeView.setEnabled(true);
                sendCodeView.setTextColor(getResources().getColor(R.color.title_text_light));
            }
        };
        countDownTimer.start();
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

    private void verifySmsCode(String smsCode) {
        // Sets the abnormal-state query flag and the leak-state query before verifying; the
        // returned id replaces ursRequestId.
        LoginOptions loginoption = new LoginOptions();
        loginoption.setAbnormalStateQueryFlag(1);
        loginoption.queryLeakState();
        ursRequestId = NELoginAPIFactory.getInstance().vertifySmsCode(phoneNum, smsCode, loginoption);
    }

    final void refreshRequestId() {
        pendingRequestId = LogoutManager.requestLoginToken();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        DataRepository.getInstance().removeListener(eventListener);
        NELoginAPIFactory.getInstance().removeHandler(handler);
        // The timer is cancelled and dropped so no further ticks update the views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    final void requestTokenForAccount() {
        pendingRequestId = DataRepository.getInstance().requestRegister("", null);
    }
}
