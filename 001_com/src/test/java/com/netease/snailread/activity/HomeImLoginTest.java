package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.netease.common.AppContext;
import com.netease.http.core2.ErrorInfo;
import com.netease.nim.server.ImServer;
import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.snailread.SrApp;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.shared.SingletonHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: after the app's own sign-in, the home screen fetches the user's IM account from the back
 * end and logs the IM client in; the status reaches the LoginStatusObserver that SrApp registered.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeImLoginTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        ImServer.getInstance().reset();
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", info));
    }

    @After
    public void tearDown() {
        NIMClient.getService(AuthService.class).logout();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void homeLogsTheImClientInAndSrAppHearsTheStatus() throws Exception {
        assertFalse(SrApp.getInstance().isLoggedIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class);
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class, intent).setup();
        waitFor(() -> SrApp.getInstance().isLoggedIn());
        assertTrue(BookDetailJobsTest.sent(stub, "/user/nim/account.json"));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        // the account the back end handed out for the signed-in user
        assertFalse(TextUtils.isEmpty(SdkRuntime.getAccount()));

        NIMClient.getService(AuthService.class).logout();
        assertFalse(SrApp.getInstance().isLoggedIn());
        home.pause().stop().destroy();
    }

    @Test
    public void tokenErrorOpensTheLoginErrorDialogAndForbiddenOnlyToasts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class);
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class, intent).setup();
        waitFor(() -> SrApp.getInstance().isLoggedIn());
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // screens the home opened on its own
        }
        ErrorInfo tokenError = ErrorInfo.fromThrowable(new RuntimeException());
        tokenError.code = 451;
        tokenError.data = "{\"des\":\"token\"}";
        SingletonHolder.getInstance().postEvent("login_token_error", tokenError);
        Intent dialog = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(LoginErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, dialog.getIntExtra("error_type", -1));

        ErrorInfo forbidden = ErrorInfo.fromThrowable(new RuntimeException());
        forbidden.code = 453;
        forbidden.data = "{\"des\":\"frozen\"}";
        SingletonHolder.getInstance().postEvent("login_account_forbidden", forbidden);
        assertEquals("frozen", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop().destroy();
    }
}
