package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: mobile login step one (the phone number goes to the account check of the sign-in
 * stand-in, and step two opens) and URS mail login; an input the screen checks shows its message
 * and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginInputChecksTest {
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
        stub.stop();
    }

    @Test
    public void phoneNumberGoesToStepTwoThroughTheAccountCheck() throws Exception {
        MobileLoginStepOneActivity one = open(Robolectric.buildActivity(MobileLoginStepOneActivity.class,
                new Intent().putExtra("is_bind", false))).get();
        assertEquals(one.getString(R.string.ui_mobile_login_step_one_login_text),
                ((TextView) one.findViewById(R.id.tv_mobile_one_step_login)).getText().toString());
        one.phoneInput.setText("13800138000");
        one.doNextStep(null);
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(one).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MobileLoginStepTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("extra_phone_num"));
    }

    @Test
    public void eachAccountCheckSendsItsOwnParams() throws Exception {
        // two quick taps: the second check is made before the first one is sent
        com.netease.http.task.BaseTask first = com.netease.snailread.request2.AccountRequest.forPhoneStatus("first");
        com.netease.snailread.request2.AccountRequest.forPhoneStatus("second");
        com.netease.snailread.bitmap.RequestManager.getInstance().send(first);
        final String[] sent = new String[1];
        com.netease.snailread.TestWaits.waitFor(() -> {
            for (org.json.JSONObject r : stub.store().received("requests")) {
                if (r.optString("url").contains("checkAccountState.do")) {
                    sent[0] = r.getJSONObject("params").optString("params");
                }
            }
            return sent[0] != null;
        });
        assertEquals("first", sent[0]);
    }

    @Test
    public void removingASavedPhoneNumberKeepsTheOthers() {
        com.netease.snailread.prefs.PrefsHelper.savePhoneHistory(new String[]{"13800138000", "13900139000", null});
        try {
            MobileLoginStepOneActivity one = open(Robolectric.buildActivity(MobileLoginStepOneActivity.class)).get();
            one.onAccountCancel(0);
            assertEquals(java.util.Arrays.asList("13900139000", null, null),
                    java.util.Arrays.asList(com.netease.snailread.prefs.PrefsHelper.getPhoneHistory()));
        } finally {
            com.netease.snailread.prefs.PrefsHelper.savePhoneHistory(new String[3]);
        }
    }

    @Test
    public void malformedPhoneNumberShowsItsTipAndSendsNothing() {
        MobileLoginStepOneActivity one = open(Robolectric.buildActivity(MobileLoginStepOneActivity.class)).get();
        one.phoneInput.setText("12345");
        one.doNextStep(null);
        assertEquals(one.getString(R.string.ui_mobile_login_step_one_phone_num_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, one.requestId);
    }

    @Test
    public void emptyMailAccountShowsItsMessageAndSendsNothing() {
        URSLoginActivity urs = open(Robolectric.buildActivity(URSLoginActivity.class)).get();
        urs.doLogin();
        assertEquals(0, urs.loginRequestId);
        assertEquals(urs.getString(R.string.ui_urs_login_hint_email_address_empty),
                String.valueOf(urs.accountLayout.getError()));
    }

    @Test
    public void loginScreenBindsItsButtons() {
        LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class)).get();
        TextView protocol = login.findViewById(R.id.tv_protocol);
        assertEquals(login.getString(R.string.sr_protocol_2), protocol.getText().toString());
        login.findViewById(R.id.ll_mobile_login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileLoginStepOneActivity.class.getName(), next.getComponent().getClassName());
    }
}
