package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.netease.common.AppContext;
import com.netease.http.cache.CacheManager;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserBindAccount;
import com.netease.snailread.entity.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Jobs: settings (clear the cache, log out), message settings (a switch goes to the server),
 * setting the nickname of a new account and editing the user's basic information, opened from
 * the intents the app uses with the back-end stand-in serving; an empty nickname shows its tip
 * and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    private void signIn(long userId, String uuid) {
        stub.store().signIn(userId);
        UserInfo info = new UserInfo(stub.store().user(userId));
        UserSession.getInstance().setLoginInfo(new Account(uuid, info));
    }

    private JSONObject request(String path, String method) {
        JSONObject found = null;
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path) && (method == null || method.equals(r.optString("method")))) {
                found = r;
            }
        }
        return found;
    }

    @Test
    public void clearCacheAsksAndThenClears() throws Exception {
        // 300 KB in the app's cache folder
        File cached = new File(CacheManager.getCacheFolderPath(), "settings-test.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[300 * 1024]);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        // the size shown is the folders' content: at least the 300 KB
        waitFor(() -> settings.clearSizeText.getText().toString().matches("[0-9.]+[KMG]"));
        String shown = settings.clearSizeText.getText().toString();
        assertTrue(shown, !shown.endsWith("K") || Double.parseDouble(shown.replace("K", "")) >= 300);
        settings.findViewById(R.id.relativelayout_clear_cache).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.ppw_three_two).performClick();
        assertTrue(settings.clearCacheRequestId != -1);
        waitFor(() -> settings.clearCacheRequestId == -1);
        assertEquals(settings.getString(R.string.buffer_clear_success), ShadowToast.getTextOfLatestToast());
        assertEquals("0k", settings.clearSizeText.getText().toString());
        // emptied: the folder stays for the caches that keep their files in it
        assertFalse(cached.exists());
        assertTrue(cached.getParentFile().isDirectory());
    }

    @Test
    public void aBoundAccountOfANewKindLeavesTheKnownOnesShown() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        // the phone number, and an account of a kind added after this version (type 7)
        new SettingsCacheCallback(settings).onAccountGetBindAccountSuccess(0, java.util.Arrays.asList(
                new UserBindAccount(new JSONObject().put("type", 1)), new UserBindAccount(new JSONObject().put("type", 7))));
        android.widget.ImageView phone = settings.findViewById(R.id.iv_bind_phone);
        assertEquals(R.drawable.account_phone_active, shadowOf(phone.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logoutConfirmedSignsOutAndCloses() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sr_right).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(2, shadowOf(settings).getResultCode());
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void phoneSignInOpensTheAccountManagerAndShowsSignOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileLoginStepTwoActivity.class)
                .putExtra("extra_phone_num", "13800138000").putExtra("extra_set_pwd", true).putExtra("extra_is_bind", false);
        org.robolectric.android.controller.ActivityController<MobileLoginStepTwoActivity> login =
                Robolectric.buildActivity(MobileLoginStepTwoActivity.class, intent).setup();
        login.get().passwordInput.setText("secret123");
        login.get().doLogin(null);
        LoginScreensTest.waitForLoginResult(login.get());
        login.destroy();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
        settings.findViewById(R.id.relativelayout_account_manage).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AccountManagerActivity.class.getName(), next.getComponent().getClassName());
        AccountManagerActivity accounts = Robolectric.buildActivity(AccountManagerActivity.class, next).setup().get();
        waitFor(() -> !accounts.initialBindTypes.isEmpty());
        assertTrue(accounts.isAccountBound(com.netease.snailread.enumeration.LoginType.MOBILE));
    }

    @Test
    public void messageSettingsSwitchGoesToTheServer() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final MessageSettingsActivity activity = Robolectric.buildActivity(MessageSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageSettingsActivity.class)).setup().get();
        // the server's settings arrive first
        waitFor(() -> activity.settingsCallbackId == -1);
        assertTrue(activity.switchAll.isChecked());
        activity.switchLike.setChecked(false);
        waitFor(() -> activity.likeCallbackId == -1);
        JSONObject sent = request("/user/notify.json", "POST");
        assertNotNull(sent);
        assertEquals("false", sent.getJSONObject("params").optString("like"));
    }

    @Test
    public void nicknameOfANewAccountRegistersIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingUserActivity.class)
                .putExtra("extra_nickname", "");
        SettingUserActivity activity = Robolectric.buildActivity(SettingUserActivity.class, intent).setup().get();
        activity.nicknameInput.setText("Wren");
        activity.findViewById(R.id.tv_register_btn).performClick();
        LoginScreensTest.waitForLoginResult(activity);
        assertNotNull(request("/register/token.json", null));
    }

    @Test
    public void emptyNicknameShowsItsTipAndSendsNothing() {
        SettingUserActivity activity = Robolectric.buildActivity(SettingUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingUserActivity.class)).setup().get();
        activity.nicknameInput.setText("  ");
        activity.findViewById(R.id.tv_register_btn).performClick();
        assertEquals(0, activity.requestId);
    }

    @Test
    public void basicInformationSavesTheNewIntroduction() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        final UserBasicInformationActivity activity = Robolectric.buildActivity(UserBasicInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserBasicInformationActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.edittext_description)).setText("Reads by day now.");
        activity.findViewById(R.id.tv_right).performClick();
        waitFor(activity::isFinishing);
        JSONObject sent = request("/user/info.json", "POST");
        assertNotNull(sent);
        assertTrue(sent.toString().contains("Reads by day now."));
    }
}
