/*
 * Lets a new user choose a nickname and register with it. The launch intent carries a name, which
 * is kept in a static field. Depending on the account type it is cut into a suggested nickname, or
 * user info is requested from Weibo or Weixin instead. Submitting trims the input, checks it
 * against a character pattern and, if it passes, disables the button and sends a register request.
 * The response is handled by a callback that is registered for the activity's lifetime and can
 * re-enable the button through setRegisterEnabled.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Setting the user's nickname.
 */
@Deprecated
public class SettingUserActivity extends BaseActivity {

    EditText nicknameInput;
    private EditText userNameInput;
    private TextView  registerButton;
    int requestId = 0;
    /**
     * Static, so it outlives a recreated activity; onCreate refills it only on a fresh start, and
     * applyNicknameRule overwrites it with the shortened value.
     */
    private static String savedNickname;

    public static void start(Context context, String nickname) {
        Intent intent = new Intent(context, SettingUserActivity.class);
        intent.putExtra("extra_nickname", nickname);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // On recreation the earlier, possibly shortened value is kept.
            savedNickname = getIntent().getStringExtra("extra_nickname");
        }
        DataRepository.getInstance().addListener(actionListener);
        setContentView(R.layout.activity_setting_user);
        initViews();
        SkinManager.getInstance().refreshActivity(this);
    }

    private void initViews() {
        nicknameInput = (EditText) findViewById(R.id.tv_nick_name);
        userNameInput = (EditText) findViewById(R.id.tv_user_name);
        registerButton = (TextView)findViewById(R.id.tv_register_btn);
        registerButton.setOnClickListener(this);

        tvTitle.setText(R.string.ui_setting_user_title);
        setBackIcon();
        applyNicknameRule();
        delayShowSoftInput(nicknameInput);
    }

    // Suggests a nickname from the account name, depending on the account type
    private void applyNicknameRule() {
        // Types 0 and 1 prefill from savedNickname; 2 and 4 request Weibo or Weixin user info and
        // set no text here; any other type does nothing.
        switch (AppPreferences.getAccountType().value()) {
            case 0:
                if (savedNickname != null) {
                    // An empty name leaves the field blank.
                    if (savedNickname.equals("")) {
                        break;
                    }
                    int atIndex = savedNickname.indexOf("@");
                    // A name without "@" fills in nothing.
                    if (atIndex >= 0 && atIndex < savedNickname.length()) {
                        try {
                            // Keeps the part before the first "@". A 16-character prefix is over
                            // 12 and is cut to its first 12 characters; a 12-character prefix is
                            // kept whole.
                            savedNickname = savedNickname.substring(0, savedNickname.indexOf("@"));
                            if (savedNickname.length() > 12) {
                                savedNickname = savedNickname.substring(0, 12);
                            }
                            nicknameInput.setText(savedNickname);
                        } catch (Exception e) {
                            nicknameInput.setText(savedNickname);
                        }
                    }
                }
                break;
            case 1:
                if (savedNickname != null) {
                    if (savedNickname.equals("")) {
                        break;
                    }
                    try {
                        // Keeps the last four characters, so "13812345678" becomes "5678". A name
                        // shorter than four throws, the assignment is skipped and the catch shows
                        // it unchanged, so "123" stays "123".
                        int mobileLength = savedNickname.length();
                        savedNickname = savedNickname.substring(mobileLength - 4, mobileLength);
                        nicknameInput.setText(savedNickname);
                    } catch (Exception e) {
                        nicknameInput.setText(savedNickname);
                    }
                }
                break;

            case 2:
                DataRepository.getInstance().requestWeiboUserInfo();
                break;

            case 4:
                DataRepository.getInstance().requestWeixinUserInfo();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before the register check.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_register_btn:
                submitNickname();
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void submitNickname() {
        String nickname = nicknameInput.getText().toString().trim();
        // The empty check runs first, so blank input gets its own tip rather than the invalid one.
        if (TextUtils.isEmpty(nickname)) {
            showTip(getString(R.string.ui_setting_user_nick_name_empty_tip));
        } else if (!isValidNickname(nickname) || nickname.length() > 30) {
            showTip(getString(R.string.ui_setting_user_nick_name_invalid_tip));
        } else {
            // The button stays disabled until setRegisterEnabled(true) is called again.
            setRegisterEnabled(false);
            requestId = DataRepository.getInstance().requestRegister(null, nickname);
        }
    }

    private boolean isValidNickname(String nickname) {
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5_a-zA-Z0-9_]{1,30}");
        Matcher matcher = pattern.matcher(nickname);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(actionListener);
    }

    final void setRegisterEnabled(boolean enable) {
        // The label switches between two fixed strings together with the enabled state.
        registerButton.setText(enable ? "请输入昵称" : "请稍后...");
        registerButton.setEnabled(enable);
    }

    private ResponseCallback actionListener = new SettingUserCallback(this);
}
