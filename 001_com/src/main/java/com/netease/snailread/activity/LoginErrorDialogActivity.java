/*
 * Shows a modal dialog-styled screen for two login errors, chosen by error_type. Type 0 offers
 * logout and re-login buttons. Any other value, including a missing extra, shows the token-error
 * message with a single logout button. Outside touches and the back key are ignored, so only the
 * buttons close the dialog. Re-login resets push binding and config, closes HomeMainActivity, and
 * opens LoginActivity for a result.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.ActivityTracker;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.push.PushConfig;
import com.netease.snailread.push.PushHelper;
import com.netease.snailread.misc.LogoutManager;

public class LoginErrorDialogActivity extends Activity {
    private int errorType;
    private String errorMessage;

    private TextView titleText;
    private TextView messageText;
    private CheckBox checkBox;
    private View buttonBar;
    private Button negativeButton;
    private Button positiveButton;
    private Button operateButton;

    /**
     * -1 until doLogin stores the id of a login-token request.
     */
    int loginRequestId = -1;

    /**
     * Opened for a result with request code 1003, so the caller can react when the dialog closes.
     */
    public static void showError(Activity activity, int errorType, String errorMessage) {
        Intent intent = new Intent(activity, LoginErrorDialogActivity.class);
        intent.putExtra("error_type", errorType);
        intent.putExtra("error_message", errorMessage);
        activity.startActivityForResult(intent, 1003);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with the empty onBackPressed, this keeps the dialog open until a button is
        // used.
        setFinishOnTouchOutside(false);
        DataRepository.getInstance().addListener(loginListener);
        setContentView(R.layout.message_dialog);
        readIntent();
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(loginListener);
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.dialog_title);
        messageText = (TextView) findViewById(R.id.dialog_message);
        checkBox = (CheckBox) findViewById(R.id.dialog_checkbox);
        buttonBar = findViewById(R.id.linearLayout_button);
        negativeButton = (Button) findViewById(R.id.button_negative);
        positiveButton = (Button) findViewById(R.id.button_positive);
        operateButton = (Button) findViewById(R.id.button_operate);
        negativeButton.setOnClickListener(clickListener);
        positiveButton.setOnClickListener(clickListener);
        operateButton.setOnClickListener(clickListener);
        // bindViews must run after readIntent, since errorType picks the layout variant.
        if (errorType == 0) {
            showLogoutDialog();
        } else {
            showTokenError();
        }
    }

    private void showLogoutDialog() {
        negativeButton.setText(R.string.login_error_dialog_logout);
        positiveButton.setText(R.string.login_error_dialog_re_login);
        String message = errorMessage;
        // An empty or missing message falls back to the logged-in-elsewhere text.
        if (TextUtils.isEmpty(errorMessage)) {
            message = getString(R.string.login_error_other_device_login);
        }
        messageText.setText(message);
        titleText.setVisibility(View.GONE);
        operateButton.setVisibility(View.GONE);
    }

    private void showTokenError() {
        messageText.setText(R.string.login_error_token_error);
        operateButton.setText(R.string.login_error_dialog_logout);
        titleText.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to 1, which selects the token-error variant.
            errorType = intent.getIntExtra("error_type", 1);
            errorMessage = intent.getStringExtra("error_message");
        }
    }

    final void doLogin() {
        loginRequestId = LogoutManager.requestLoginToken();
    }

    private ResponseCallback loginListener = new LoginErrorAccountListener(this);

    private View.OnClickListener clickListener = new LoginErrorClickListener(this);

    public void logoutAccount() {
        LogoutManager.logout();
    }

    protected void relogin() {
        // The push binding and config are reset before the login screen opens.
        PushHelper.getInstance().unbindAccount();
        PushConfig.getInstance().reset();
        try {
            ActivityTracker.getInstance().finishActivity("HomeMainActivity", false);
            LoginActivity.launchForResult(this, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the key whenever the event's action value is 4; otherwise it defers to the
        // default handling.
        return event.getAction() == 4 || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored; the dialog is closed only through its buttons
    }

}
