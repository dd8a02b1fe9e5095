/*
 * First step of mobile-number login, also used for bind and register flows selected by the
 * "is_bind" and "is_reg" flags. It keeps up to three recent phone numbers from PrefsHelper, both
 * as the fixed historyPhones array and the gap-free historyList, and offers them in a popup under
 * the input where entries can be removed. doNextStep checks the number, encrypts "mobile=" plus
 * the number with NEConfig's key and requests its status from DataRepository. The reply goes to
 * loginCallback, registered in onCreate and removed in onDestroy. In bind mode, leaving by either
 * back path also closes LoginActivity.
 */
package com.netease.snailread.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.ListPopupWindow;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.netease.loginapi.NEConfig;
import com.netease.snailread.R;
import com.netease.snailread.adapter.HistoryAccountAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.PrefsHelper;
import com.netease.snailread.util.Encryptor;
import com.netease.snailread.util.PhoneUtils;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.skin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * @description 手机号登录第一步
 */
public class MobileLoginStepOneActivity extends BaseActivity implements HistoryAccountAdapter.HistoryAccountCancelCallback {
    private TextView oneStepLoginButton;
    AppCompatAutoCompleteTextView phoneInput;

    View clearAllButton;
    private ListPopupWindow historyPopup;
    private HistoryAccountAdapter historyAdapter;
    private String[] historyPhones;

    ArrayList<String> historyList;
    boolean isBind;
    boolean isRegister;
    /**
     * -1 until the first phone-status request; afterwards it holds that request's task id.
     */
    int requestId = -1;

    private ResponseCallback loginCallback = new LoginResponseCallback(this);

    public static void start(Activity activity, boolean isBind) {
        Intent intent = new Intent(activity, MobileLoginStepOneActivity.class);
        intent.putExtra("is_bind", isBind);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so the bind and register mode survives
        // recreation.
        if (savedInstanceState != null) {
            isBind = savedInstanceState.getBoolean("is_bind", false);
            isRegister = savedInstanceState.getBoolean("is_reg", false);
        } else {
            isBind = getIntent().getBooleanExtra("is_bind", false);
            isRegister = getIntent().getBooleanExtra("is_reg", false);
        }

        DataRepository.getInstance().addListener(loginCallback);

        setContentView(R.layout.activity_mobile_login_step_one);


        // Must be loaded before initViews, because loadHistory there iterates historyPhones.
        historyPhones = PrefsHelper.getPhoneHistory();
        initViews();

        SkinManager.getInstance().refreshActivity(this);
    }

    private void initViews() {
        oneStepLoginButton = (TextView) findViewById(R.id.tv_mobile_one_step_login);
        phoneInput = (AppCompatAutoCompleteTextView) findViewById(R.id.et_phone_number);

        // Register mode takes priority over bind mode when both flags are set.
        if (isRegister) {
            tvTitle.setText(R.string.ui_mobile_login_step_one_title_register_text);
            tvRight.setText(R.string.ui_mobile_login_step_one_urs_register_title);
            tvRight.setOnClickListener(new UrsRegisterClickListener(this));
        } else if (isBind) {
            tvTitle.setText(R.string.ui_mobile_login_step_one_title_bind_text);
        } else {
            tvTitle.setText(R.string.ui_mobile_login_step_one_title_login_text);
        }

        loadHistory();
        historyAdapter = new HistoryAccountAdapter(this, historyList, this);
        historyPopup = new ListPopupWindow(this);
        historyPopup.setAnchorView(phoneInput);
        historyPopup.setAdapter(historyAdapter);

        clearAllButton = findViewById(R.id.iv_delete_all);
        clearAllButton.setOnClickListener(new ClearAllClickListener(this));

        setBackIcon();

        delayShowSoftInput(phoneInput);

        // Show history if list not empty.
        if (historyList != null && historyList.size() != 0) {
            // The popup appears after a 300 ms delay, and only when history has at least one
            // entry.
            showHistoryDelayed();
        }
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
    }

    private void showHistoryDelayed() {
        new Handler().postDelayed(new ShowHistoryRunnable(this), 300);
    }

    private void loadHistory() {
        historyList = readHistory();
    }

    private ArrayList<String> readHistory() {
        ArrayList<String> list = new ArrayList<>();

        // Null slots are skipped and order is kept. For example, {A, null, B} becomes [A, B].
        for (int i = 0; i < historyPhones.length; ++i) {
            if (historyPhones[i] != null) {
                list.add(historyPhones[i]);
            }
        }

        return list;
    }

    final void saveHistory() {
        String[] array = new String[3];
        String current = phoneInput.getText().toString();
        // The current input moves to the front with any duplicate removed, and only the first
        // three entries go into the array. With history [A, B, C], input B gives [B, A, C]; input
        // D gives a list of [D, A, B, C] but a saved array of [D, A, B].
        historyList.remove(current);
        historyList.add(0, current);

        for (int i = 0; i < historyList.size() && i < 3; ++i) {
            array[i] = historyList.get(i);
        }
        historyPhones = Arrays.copyOf(array, array.length);
        PrefsHelper.savePhoneHistory(array);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void doNextStep(View v) {
        Encryptor encryptor = new Encryptor();
        String phone = phoneInput.getText().toString();
        // An invalid number only shows a toast; no request is sent and the loading state is not
        // entered.
        if (PhoneUtils.isMobileNumber(phone)) {
            String encrypted = encryptor.encrypt("mobile=" + phone, NEConfig
                    .getKey());
            requestId = DataRepository.getInstance().requestPhoneStatus(encrypted);
            // Disables both buttons and shows the in-progress text until setLoading(false) is
            // called.
            setLoading(true);
        } else {
            ToastUtils.show(this, R.string.ui_mobile_login_step_one_phone_num_tip);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume re-enables only the login button and restores its text; clearAllButton keeps
        // whatever state setLoading left it in.
        oneStepLoginButton.setEnabled(true);
        oneStepLoginButton.setText(R.string.ui_mobile_login_step_one_login_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRepository.getInstance().removeListener(loginCallback);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_bind", isBind);
        outState.putBoolean("is_reg", isRegister);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAccountCancel(int pos) {
        removeHistoryItem(pos);
    }

    public void removeHistoryItem(int pos) {
        // Shifts later slots left over the removed one and clears the last slot, so the array must
        // have three slots and pos must be 0 to 2. For example, removing pos 0 from [A, B, C]
        // gives [B, C, null].
        for (int i = pos; i < 2; ++i) {
            historyPhones[i] = historyPhones[i + 1];
        }
        historyPhones[2] = null;

        historyList = readHistory();
        historyAdapter.setAccounts(historyList);
        PrefsHelper.savePhoneHistory(historyPhones);

        // The popup closes once the last entry has been removed.
        if (historyList.size() == 0) {
            historyPopup.dismiss();
        }
    }

    final void setLoading(boolean loading) {
        if (loading) {
            oneStepLoginButton.setEnabled(false);
            clearAllButton.setEnabled(false);
            oneStepLoginButton.setText(R.string.ui_mobile_login_step_one_login_ing);
        } else {
            oneStepLoginButton.setEnabled(true);
            clearAllButton.setEnabled(true);
            oneStepLoginButton.setText(R.string.ui_mobile_login_step_one_login_text);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flags are cleared after finishing, so later back handling in this instance no longer
        // treats it as bind mode.
        isBind = false;
        isRegister = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In bind mode the hardware back key also finishes the LoginActivity instance before the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && isBind) {
            LoginActivity.finishInstance();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLeftClick() {
        // The top-bar back button follows the same rule as the back key.
        if (isBind) {
            LoginActivity.finishInstance();
        }
        super.onLeftClick();
    }

}
