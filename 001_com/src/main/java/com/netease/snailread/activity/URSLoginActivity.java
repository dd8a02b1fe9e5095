/*
 * Email-account login screen, also used for account binding when it is opened through
 * startForBind. onCreate registers a message handler with the login API and a response callback
 * with DataRepository, loads the saved accounts and builds the views; onDestroy removes both
 * registrations. doLogin checks the email and password, sends the URS login request and locks the
 * inputs. The handler and callback later use setLoginInProgress, saveAccountHistory,
 * showAccountError and queryAccountState. Saved accounts live in preferences in three slots and
 * appear in a popup, where removing one goes through onAccountCancel. The bind mode is a static
 * flag shared by every instance.
 */
package com.netease.snailread.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.ListPopupWindow;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.snailread.R;
import com.netease.snailread.adapter.HistoryAccountAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.skin.SkinManager;
import com.netease.snailread.util.PhoneUtils;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class URSLoginActivity extends BaseActivity implements HistoryAccountAdapter.HistoryAccountCancelCallback {

    private static final String TAG = URSLoginActivity.class.getSimpleName();
    static final String[] emptyStrings = new String[] { "", "", "", "", "", "", "", "",
            "", "", "", "", "" };
    /**
     * Set by the start methods before launch and reset in onDestroy. It is read by initViews,
     * setLoginInProgress, onLeftClick and onKeyDown, and because it is static every open instance
     * sees the same value.
     */
    static boolean isBind = false;

    private TextView forgetPassword;
    private ImageView passwordToggle;
    EditText passwordInput;
    TextInputLayout accountLayout;
    AppCompatAutoCompleteTextView accountInput;
    private View passwordClear;
    TextView loginButton;
    private View accountClear;
    private FrameLayout mainLayout;
    private View loadingView;
    ListPopupWindow accountPopup;
    ArrayList<String> accountHistory;
    private String[] savedAccounts;
    private HistoryAccountAdapter accountAdapter;
    /**
     * Holds the id of either the URS login request or the register query, whichever was sent last;
     * 0 before any.
     */
    int loginRequestId = 0;
    boolean destroyed = false;

    private boolean passwordHidden = true;
    /**
     * Listeners outside this class update these four flags; a field's clear button shows only when
     * that field is both focused and not empty.
     */
    boolean accountFocused = false;
    boolean passwordFocused = false;
    boolean accountNotEmpty = false;
    boolean passwordNotEmpty = false;

    private ResponseCallback requestCallback = new LoginTokenCallback(this);
    /**
     * Registered with the login API in onCreate, then removed, cleared of pending messages and set
     * to null in onDestroy.
     */
    private Handler handler = new Handler(new LoginMessageHandler2(this));

    public static void start(Context context) {
        Intent intent = new Intent(context, URSLoginActivity.class);
        isBind = false;
        context.startActivity(intent);
    }

    public static void startForBind(Context context, boolean fromMore) {
        Intent intent = new Intent(context, URSLoginActivity.class);
        isBind = fromMore;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBaseLayoutEnabled(true);
        super.onCreate(savedInstanceState);
        NELoginAPIFactory.getInstance().registerHandler(handler);
        DataRepository.getInstance().addListener(requestCallback);
        setContentView(R.layout.activity_urs_login);
        // Must be loaded before initViews, because initAccountPopup builds the history list from
        // this array.
        savedAccounts = AppPreferences.getHistoryEmailAccounts();
        initViews();
        SkinManager.getInstance().refreshActivity(this);
    }

    private void initViews() {
        passwordClear = findViewById(R.id.iv_password_delete_all);
        accountClear = findViewById(R.id.iv_account_delete_all);
        mainLayout = (FrameLayout) findViewById(R.id.linearlayout_main);

        tvTitle.setText(R.string.ui_urs_login_email_login_text);
        passwordToggle = (ImageView) findViewById(R.id.iv_password_show);
        passwordToggle.setOnClickListener(this);
        accountInput = (AppCompatAutoCompleteTextView) findViewById(R.id.tv_urs_account);
        accountLayout = (TextInputLayout) findViewById(R.id.text_input_layout_account);
        loadingView = findViewById(R.id.pb_loading);
        setLoading(false);
        setBackIcon();
        // Fills accountHistory, and the focus choice below depends on it, so this call must come
        // first.
        initAccountPopup();
        accountInput.addTextChangedListener(new AccountTextWatcher(this));
        accountInput.setOnFocusChangeListener(new AccountFocusListener(this));
        accountInput.setOnTouchListener(new ErrorClearTouchListener(this));
        accountInput.setOnItemClickListener(new SuggestionItemClickListener(this));

        passwordInput = (EditText) findViewById(R.id.tv_urs_passwd);
        passwordInput.setOnTouchListener(new AccountTouchListener(this));
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
        passwordInput.setOnFocusChangeListener(new PasswordFocusListener(this));

        loginButton = (TextView) findViewById(R.id.tv_urs_login);
        loginButton.setOnClickListener(this);
        forgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        forgetPassword.setClickable(true);
        forgetPassword.setOnClickListener(this);

        if (isBind) {
            tvTitle.setText(R.string.ui_main_bind_title);
            loginButton.setText(R.string.ui_urs_bind_email_login_text);
            forgetPassword.setVisibility(View.GONE);
        } else {
            tvRight.setText(R.string.ui_urs_login_email_register_text);
            tvRight.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.VISIBLE);
        }

        // With no saved account the keyboard opens on the account field; otherwise the password
        // field takes focus and AccountAutoFillRunnable runs 300 ms later.
        if (accountHistory == null || accountHistory.size() == 0) {
            delayShowSoftInput(accountInput);
        } else {
            delayShowSoftInput(passwordInput);
            passwordInput.requestFocus();
            scheduleFocus();
        }

        passwordClear.setOnClickListener(new ClearAccountClickListener(this));
        accountClear.setOnClickListener(new ClearPasswordClickListener(this));
    }

    final void updateAccountClearVisibility() {
        accountClear.setVisibility(accountFocused && accountNotEmpty ? View.VISIBLE : View.GONE);
    }

    final void updatePasswordClearVisibility() {
        passwordClear
                .setVisibility(passwordFocused && passwordNotEmpty ? View.VISIBLE : View.GONE);
    }

    private void scheduleFocus() {
        new Handler().postDelayed(new AccountAutoFillRunnable(this), 300);
    }

    private void initAccountPopup() {
        accountPopup = new ListPopupWindow(this);
        accountHistory = getSavedAccounts();
        accountAdapter = new HistoryAccountAdapter(this, accountHistory, this);
        accountPopup.setAnchorView(accountInput);
        accountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        accountPopup.setAdapter(accountAdapter);
        accountPopup.setModal(true);
        accountPopup.setOnItemClickListener(new AccountItemClickListener(this));
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; ids not listed here are ignored by this switch.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_right:
                doURSRegister();
                break;
            case R.id.tv_forget_password:
                openForgetPasswordPage();
                break;
            case R.id.iv_password_show:
                togglePasswordVisibility();
                break;
            case R.id.tv_urs_login:
                doLogin();
                break;
            default:
                break;
        }
    }

    private void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the non-null slots in order, so gaps are skipped and all-null slots give an empty
     * list.
     */
    private ArrayList<String> getSavedAccounts() {
        ArrayList<String> accountList = new ArrayList<>();
        for (int i = 0; i < savedAccounts.length; i++) {
            if (savedAccounts[i] != null) {
                accountList.add(savedAccounts[i]);
            }
        }
        return accountList;
    }

    private void openForgetPasswordPage() {
        BrowserActivity.start(this, 1);
    }

    /**
     * When passwordHidden is true the text is masked, so the toggle shows it in plain text, and
     * the other way round.
     */
    private void togglePasswordVisibility() {
        if (passwordHidden) {
            passwordToggle.setImageResource(R.drawable.urs_login_password_hint);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordToggle.setImageResource(R.drawable.urs_login_password_show);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Puts the cursor back at the end after the transformation method changes.
        passwordInput.setSelection(passwordInput.getText().length());
        passwordHidden = !passwordHidden;
    }

    private void doURSRegister() {
        BrowserActivity.start(this, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.mail_register:
                doURSRegister();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    /**
     * An account that fails the email check shows the field error, with the empty case chosen by
     * an equality test against "". A valid email with a bad password shows a toast. When both
     * pass, the request is sent and the inputs are locked.
     */
    public void doLogin() {
        String account = accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        if (PhoneUtils.isEmail(account)) {
            if (PhoneUtils.isValidPassword(pwd)) {
                performLogin(account, pwd);
                setLoginInProgress(true);
            } else {
                ToastUtils.show(URSLoginActivity.this, R.string.ui_urs_login_passwd_err);
            }
        } else {
            showAccountError(account == null || account.equals(""));
        }
    }

    final void queryAccountState() {
        // Reuses loginRequestId for a register request sent with an empty string and null.
        loginRequestId = DataRepository.getInstance().requestRegister("", null);
    }

    @Override
    protected void onLeftClick() {
        // In bind mode the back arrow also closes the LoginActivity instance.
        if (isBind) {
            LoginActivity.finishInstance();
        }
        super.onLeftClick();
    }

    /**
     * The empty flag picks the message: for an invalid address the field error uses the hint
     * string and the tip uses the prompt string.
     */
    final void showAccountError(boolean empty) {
        accountLayout.setErrorEnabled(true);
        if (empty) {
            accountLayout.setError(getString(R.string.ui_urs_login_hint_email_address_empty));
            showTip(getString(R.string.ui_urs_login_hint_email_address_empty));
        } else {
            accountLayout.setError(getString(R.string.ui_urs_login_hint_email_address_invalid));
            showTip(getString(R.string.ui_urs_login_prompt_email_address_invalid));
        }
    }

    private void performLogin(String account, String password) {
        loginRequestId = NELoginAPIFactory.getInstance().requestURSLogin(account, password);
    }

    /**
     * The popup position is used directly as the array slot. Later slots move down one place and
     * slot 2 is cleared, so removing 0 from [a, b, c] gives [b, c, null]; this needs at least
     * three slots and an index from 0 to 2.
     */
    public void removeAccount(int index) {
        for (int i = index; i < 2; i++) {
            savedAccounts[i] = savedAccounts[i + 1];
        }
        savedAccounts[2] = null;
        accountHistory = getSavedAccounts();
        accountAdapter.setAccounts(accountHistory);
        AppPreferences.setHistoryEmailAccounts(savedAccounts);
        // Closes the popup once no saved account is left.
        if (accountHistory.size() == 0) {
            accountPopup.dismiss();
        }
    }

    /**
     * True locks the button, both inputs and both clear buttons and shows the in-progress label;
     * false restores them. Both labels depend on isBind.
     */
    final void setLoginInProgress(boolean enabled) {
        if (enabled) {
            loginButton.setEnabled(false);
            passwordInput.setEnabled(false);
            accountInput.setEnabled(false);
            accountClear.setEnabled(false);
            passwordClear.setEnabled(false);
            if (isBind) {
                loginButton.setText(R.string.ui_urs_login_login_bind_ing);
            } else {
                loginButton.setText(R.string.ui_urs_login_login_ing);
            }
        } else {
            loginButton.setEnabled(true);
            passwordInput.setEnabled(true);
            accountInput.setEnabled(true);
            accountClear.setEnabled(true);
            passwordClear.setEnabled(true);
            if (isBind) {
                loginButton.setText(R.string.ui_urs_bind_email_login_text);
            } else {
                loginButton.setText(R.string.ui_urs_login_login_text);
            }
        }
    }

    /**
     * Moves the current account to the front of the history, dropping its earlier copy so it is
     * never listed twice. The first three entries are then written into the array read from
     * preferences. For example, history [b, a] with login a becomes [a, b], filling slots 0 and 1,
     * while slot 2 keeps its stored value.
     */
    final void saveAccountHistory() {
        String[] accounts = AppPreferences.getHistoryEmailAccounts();
        String currentAccount = accountInput.getText().toString();
        accountHistory.remove(currentAccount);
        accountHistory.add(0, currentAccount);
        for (int i = 0; i < accountHistory.size(); i++) {
            if (i < 3)
                accounts[i] = accountHistory.get(i);
        }
        // savedAccounts gets its own copy, so later shifts in removeAccount do not change the
        // array passed to preferences here.
        savedAccounts = Arrays.copyOf(accounts, accounts.length);
        accountAdapter.setAccounts(accountHistory);
        AppPreferences.setHistoryEmailAccounts(accounts);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static bind flag so the next launch through start does not inherit it.
        isBind = false;
        destroyed = true;
        NELoginAPIFactory.getInstance().removeHandler(handler);
        DataRepository.getInstance().removeListener(requestCallback);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onPause() {
        // Cancels any toast still showing before the screen pauses.
        ToastUtils.cancel();
        super.onPause();
    }

    @Override
    public void onAccountCancel(int position) {
        removeAccount(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In bind mode the hardware back key also closes the LoginActivity instance, and the key
        // still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBind) {
                LoginActivity.finishInstance();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
