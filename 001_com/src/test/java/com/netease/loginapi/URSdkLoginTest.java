package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.snailread.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login API against the sign-in stand-in of the back end (https://login.example through the
 * stand-in's proxy): the result comes back through the callback that URSdk binds.
 */
@RunWith(RobolectricTestRunner.class)
public class URSdkLoginTest {

    private BackendStub stub;

    static class Outcome implements URSAPICallback {
        volatile boolean done;
        boolean success;
        URSAPI api;
        Object data;
        int errorType;
        int errorCode;
        Object tag;

        @Override
        public void onSuccess(URSAPI api, Object result, Object tag) {
            this.api = api;
            this.data = result;
            this.tag = tag;
            success = true;
            done = true;
        }

        @Override
        public void onError(URSAPI api, int errorType, int errorCode, Object response, Object tag) {
            this.api = api;
            this.errorType = errorType;
            this.errorCode = errorCode;
            this.data = response;
            this.tag = tag;
            done = true;
        }
    }

    @Before
    public void setUp() {
        stub = BackendStub.start();
        // the SDK is the one SrApp.onCreate set up with the app's own keys
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app, URSdk.getContext());
    }

    @After
    public void tearDown() {
        stub.stop();
        // end the sign-in: its token stays cached in NEConfig and may read as garbage under the next test's key
        NEConfig.clearLoginData();
    }

    private static void await(Outcome outcome) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!outcome.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no answer through the callback", outcome.done);
    }

    @Test
    public void loginReachesSignInStandInAndResultComesBackThroughCallback() throws Exception {
        Outcome outcome = new Outcome();
        URSdk.customize(outcome).setTag("login").build().requestURSLogin("ansel@reader.example", "secret");
        await(outcome);

        assertTrue("error " + outcome.errorCode + ": " + outcome.data, outcome.success);
        assertEquals(URSAPI.URS_LOGIN, outcome.api);
        assertEquals("login", outcome.tag);
        LoginApiImpl.UrsResult result = (LoginApiImpl.UrsResult) outcome.data;
        assertEquals(201, result.getRetCode());
        assertEquals("ansel@reader.example", result.username);
        assertNotNull(result.token);
        // the client set itself up first, and keeps the account it signed in with
        assertNotNull(NEConfig.getId());
        assertEquals(result.token, NEConfig.getToken());
        assertEquals("ansel@reader.example", NEConfig.getUserName());
    }

    @Test
    public void firstApiSetsUpTheClientAndTellsTheRegisteredHandler() throws Exception {
        final android.os.Message[] got = new android.os.Message[1];
        final int[] id = {-1};
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // every registered handler hears every outcome (a login screen that an earlier
                // start left open asks for tickets on a 101): keep the answer to this request
                if (msg.arg2 == id[0]) {
                    got[0] = android.os.Message.obtain(msg);
                }
            }
        };
        INELoginAPI api = NELoginAPIFactory.getInstance();
        api.registerHandler(handler);
        id[0] = NELoginAPIFactory.getInstance().requestInitMobApp();
        long end = System.currentTimeMillis() + 15000;
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        api.removeHandler(handler);

        assertNotNull("no message", got[0]);
        assertEquals(String.valueOf(got[0].obj), INELoginAPI.MSG_INIT_MOB_APP_SUCCESS, got[0].what);
        assertNotNull(NEConfig.getId());
        assertNotNull(NEConfig.getKey());
        assertFalse(NEConfig.needMobInit());
    }

    @Test
    public void emptyPasswordComesBackAsParameterErrorWithoutRequest() throws Exception {
        Outcome outcome = new Outcome();
        URSdk.customize(outcome).build().requestURSLogin("ansel@reader.example", "");
        await(outcome);

        assertFalse(outcome.success);
        assertEquals(URSAPI.URS_LOGIN, outcome.api);
        assertEquals(URSException.IO_EXCEPTION, outcome.errorType);
        assertEquals(1007, outcome.errorCode);
        assertTrue(String.valueOf(outcome.data).endsWith("password is empty"));
        assertEquals(null, NEConfig.getToken());
    }

    @Test
    public void createApiAfterDestroySetsTheSdkUpAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        URSdk.destroy();
        URSdk.createAPI(app, "YOUR_URS_PRODUCT_ID", "YOUR_URS_RSA_PUBLIC_KEY", "YOUR_URS_RSA_PRIVATE_KEY");
        assertEquals(app, URSdk.getContext());
    }
}
