package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.loginapi.NEConfig;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.enumeration.LoginType;
import com.netease.snailread.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job: a reader signed in with a phone number sets the account's password from the account
 * screen: the mobile row's menu offers it and opens the account site's password page, signed in
 * with a web ticket. The sign-in stand-in says the number has a password already, so the screen
 * offers to reset it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetPasswordTest {
    private BackendStub stub;
    private LoginType accountType;
    private String[] ursState;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        accountType = AppPreferences.getAccountType();
        ursState = new String[] {NEConfig.getId(), NEConfig.getKey(), NEConfig.getToken()};
    }

    @After
    public void tearDown() {
        // screens with URS handlers would otherwise hear later tests' answers
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
        AppPreferences.setAccountType(accountType);
        NEConfig.setId(ursState[0]);
        NEConfig.setKey(ursState[1]);
        NEConfig.setToken(ursState[2]);
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    @Test
    public void theMobileAccountsMenuOpensThePasswordPage() throws Exception {
        // the sign-in service's state after a phone number signed in (its id, key and token)
        NEConfig.setId("7f3c9e21a5b04d68");
        NEConfig.setKey("5d2b8c0e4f6a1937");
        NEConfig.setToken("mobile-token-13800138000");
        // the app's session for that reader, whose one bound account is the phone number (named by it, as the
        // sign-in stand-in names a reader it makes for a phone number)
        stub.store().signIn(2001);
        stub.store().user(2001).put("accountType", LoginType.MOBILE.value()).put("userName", "13800138000").put("nickName", "13800138000");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
        AppPreferences.setAccountType(LoginType.MOBILE);

        ActivityController<AccountManagerActivity> controller = Robolectric.buildActivity(AccountManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountManagerActivity.class));
        opened.add(controller.setup());
        final AccountManagerActivity accounts = controller.get();
        // the screen has the bound accounts and the phone number's password state
        waitFor(() -> accounts.isAccountBound(LoginType.MOBILE) && accounts.resetPassword);
        // the phone number is the account signed in with: it heads the screen
        View mobileRow = accounts.findViewById(R.id.current_log_Account_list);
        assertEquals(accounts.getString(R.string.ui_account_manager_activity_bind_list_moblie),
                ((TextView) mobileRow.findViewById(R.id.tv_account_category)).getText().toString());
        mobileRow.findViewById(R.id.bt_account_bind).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView password = menu.getContentView().findViewById(R.id.ppw_three_text_one);
        assertEquals(accounts.getString(R.string.ui_account_manager_activity_ppw_repassword), password.getText().toString());
        menu.getContentView().findViewById(R.id.ppw_three_one).performClick();

        final Intent[] page = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(accounts).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && BrowserActivity.class.getName().equals(next.getComponent().getClassName())) {
                    page[0] = next;
                }
            }
            return page[0] != null;
        });
        // the account site's password page, opened with the ticket the sign-in service gave
        String url = page[0].getStringExtra("url");
        assertTrue(url, url.startsWith("https://account.example/yd/appin?module=passwordFind&"));
        assertTrue(url, url.contains("&ticket="));
        assertEquals(accounts.getString(R.string.ui_account_manager_activity_ppw_repassword), page[0].getStringExtra("title"));
    }
}
