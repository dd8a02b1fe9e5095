package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.enumeration.LoginType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: login of each type from the login screen's intent (Weibo and WeChat through their
 * stand-ins, mail account and password through the login API, mobile by SMS code and by
 * password), the login error dialog, and mobile register; each ends in the login screen's
 * success intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    /** Screens opened by a test, destroyed after it: their URS handlers would otherwise hear later tests' answers. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    private <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> open(
            org.robolectric.android.controller.ActivityController<T> controller) {
        opened.add(controller.setup());
        return controller;
    }
    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            c.destroy();
        }
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
        // a kept-alive connection would reach the stopped stand-in's store in the next test
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    private static String signedInUuid() {
        return UserSession.getInstance().getLoginInfo() == null ? null : UserSession.getInstance().getLoginInfo().getUuid();
    }

    /** Waits for the activity to start the login screen with login_result=true. */
    static void waitForLoginResult(final Activity from) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())
                        && next.hasExtra("login_result")) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        assertTrue(found[0].getBooleanExtra("login_result", false));
    }

    private static Intent loginIntent(LoginType type) {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_type", type);
    }

    /** Opens the login screen and waits until its login-service init has answered. */
    private LoginActivity openLoginScreen() throws Exception {
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))).get();
        waitFor(() -> !com.netease.loginapi.NEConfig.needMobInit());
        // the user taps once the screen's init and ticket calls have settled
        int seen = -1;
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            int now = stub.store().received("requests").size() * 1000 + login.initRequestId;
            if (now == seen && i >= 4) {
                break;
            }
            seen = now;
        }
        return login;
    }

    @Test
    public void weiboButtonSignsInThroughTheStandIns() throws Exception {
        LoginActivity login = openLoginScreen();
        login.findViewById(R.id.btn_sina_login).performClick();
        waitForLoginResult(login);
        assertNotNull(signedInUuid());
    }

    @Test
    public void weixinButtonAsksWeChatAndItsAnswerSignsIn() throws Exception {
        LoginActivity login = openLoginScreen();
        login.findViewById(R.id.btn_weixin_login).performClick();
        Intent wx = shadowOf(login).getNextStartedActivity();
        assertNotNull(wx);
        open(Robolectric.buildActivity(Class.forName(wx.getComponent().getClassName()).asSubclass(Activity.class), wx));
        waitForLoginResult(login);
        assertNotNull(signedInUuid());
    }

    @Test
    public void mailAccountAndPasswordSignInThroughTheLoginApi() throws Exception {
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class, loginIntent(LoginType.URS))).get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(URSLoginActivity.class.getName(), next.getComponent().getClassName());
        URSLoginActivity urs = open(Robolectric.buildActivity(URSLoginActivity.class, next)).get();
        urs.accountInput.setText("ilse@reader.example");
        urs.passwordInput.setText("secret123");
        urs.findViewById(R.id.tv_urs_login).performClick();
        waitForLoginResult(urs);
        assertEquals("u-ilse-0000000000000000000002002", signedInUuid());
    }

    @Test
    public void mobileLoginBySmsCodeSignsIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileLoginStepTwoActivity.class)
                .putExtra("extra_phone_num", "13800138000").putExtra("extra_set_pwd", false).putExtra("extra_is_bind", false);
        MobileLoginStepTwoActivity two = open(Robolectric.buildActivity(MobileLoginStepTwoActivity.class, intent)).get();
        two.getSmscode(two.sendCodeView);
        waitFor(() -> two.countDownView.getVisibility() == android.view.View.VISIBLE);
        ((EditText) two.findViewById(R.id.et_sms_code)).setText("123456");
        two.doLogin(null);
        waitForLoginResult(two);
    }

    @Test
    public void mobileLoginByPasswordSignsIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileLoginStepTwoActivity.class)
                .putExtra("extra_phone_num", "13800138000").putExtra("extra_set_pwd", true).putExtra("extra_is_bind", false);
        MobileLoginStepTwoActivity two = open(Robolectric.buildActivity(MobileLoginStepTwoActivity.class, intent)).get();
        two.passwordInput.setText("secret123");
        two.doLogin(null);
        waitForLoginResult(two);
    }

    @Test
    public void shortPasswordShowsItsTipAndSendsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileLoginStepTwoActivity.class)
                .putExtra("extra_phone_num", "13800138000").putExtra("extra_set_pwd", true);
        MobileLoginStepTwoActivity two = open(Robolectric.buildActivity(MobileLoginStepTwoActivity.class, intent)).get();
        two.passwordInput.setText("abc");
        two.doLogin(null);
        assertEquals(two.getString(R.string.ui_mobile_login_step_two_password_short), ShadowToast.getTextOfLatestToast());
        assertTrue(stub.store().received("login").isEmpty());
    }

    @Test
    public void mobileBindHandsTheResultToTheLoginScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileLoginStepTwoActivity.class)
                .putExtra("extra_phone_num", "13800138000").putExtra("extra_set_pwd", true).putExtra("extra_is_bind", true);
        MobileLoginStepTwoActivity two = open(Robolectric.buildActivity(MobileLoginStepTwoActivity.class, intent)).get();
        two.passwordInput.setText("secret123");
        two.doLogin(null);
        waitForLoginResult(two);
    }

    @Test
    public void mobileRegisterGoesFromThePhoneNumberToSignedIn() throws Exception {
        MobileRegisterStepOneActivity one = open(Robolectric.buildActivity(MobileRegisterStepOneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileRegisterStepOneActivity.class))).get();
        ((EditText) one.findViewById(R.id.et_phone_number)).setText("13900139000");
        one.doNextStep(null);
        Intent next = shadowOf(one).getNextStartedActivity();
        assertEquals(MobileRegisterStepTwoActivity.class.getName(), next.getComponent().getClassName());
        MobileRegisterStepTwoActivity two = open(Robolectric.buildActivity(MobileRegisterStepTwoActivity.class, next)).get();
        // the code is asked for as the screen opens
        waitFor(() -> two.countDownView.getVisibility() == android.view.View.VISIBLE);
        ((EditText) two.findViewById(R.id.et_sms_code)).setText("123456");
        two.doLogin(null);
        waitForLoginResult(two);
    }

    @Test
    public void loginErrorDialogLogsInAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginErrorDialogActivity.class)
                .putExtra("error_type", 0).putExtra("error_message", (String) null);
        LoginErrorDialogActivity dialog = open(Robolectric.buildActivity(LoginErrorDialogActivity.class, intent)).get();
        stub.store().signIn(2001);
        dialog.findViewById(R.id.button_positive).performClick();
        waitFor(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }
}
