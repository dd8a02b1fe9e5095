package com.netease.snailread.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.SinaWeiboAuthConfig;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.snailread.backend.BackendStub;
import com.netease.wm.sharekit.ShareKit;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in with WeChat and Weibo through URSOauth, set up as the app sets it up: WeChat answers
 * through the share kit's WeChat entry, which hands the answer on to the app's WXEntryActivity;
 * the third-party token is exchanged for a URS token at the sign-in server (the back-end
 * stand-in), which reaches the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private Application app;
    private Activity activity;
    private BackendStub stub;
    private final List<String> outcomes = new ArrayList<>();
    private final List<Object> results = new ArrayList<>();

    private final URSAPICallback callback = new URSAPICallback() {
        @Override
        public void onSuccess(URSAPI api, Object result, Object tag) {
            outcomes.add("success " + api);
            results.add(result);
        }

        @Override
        public void onError(URSAPI api, int errorType, int errorCode, Object response, Object tag) {
            outcomes.add("error " + api + " " + errorCode + " " + response);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stub = BackendStub.start();
        URSOauth.setup(new WXAuthConfig("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET"),
                new SinaWeiboAuthConfig("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "email",
                        "https://api.weibo.com/oauth2/default.html"));
        ShareKit.registerWechat(app, "YOUR_WECHAT_APP_ID");
        ShareKit.setCallback(new ShareResultListener());
    }

    @After
    public void tearDown() {
        ShareKit.release();
        stub.stop();
    }

    private void waitForOutcome() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (outcomes.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(outcomes.toString(), 1, outcomes.size());
    }

    @Test
    public void weChatSignInGoesThroughTheEntryActivities() throws Exception {
        URSOauth.obtain().authorize(activity, AuthConfig.AuthChannel.WEIXIN, callback);
        Intent answer = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(com.netease.wm.sharekit.wechat.WXEntryActivity.class, answer).create();
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), forwarded.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, forwarded).create();

        waitForOutcome();
        assertEquals("success AUTH_WX", outcomes.get(0));
        OauthToken token = (OauthToken) results.get(0);
        assertTrue(token.getToken().length() > 0);
    }

    @Test
    public void weiboSignInEndsWithAUrsToken() throws Exception {
        URSOauth.obtain().authorize(activity, AuthConfig.AuthChannel.SINAWEIBO, callback);
        waitForOutcome();
        assertEquals("success AUTH_SINA_WEIBO", outcomes.get(0));
        OauthToken token = (OauthToken) results.get(0);
        assertNotNull(token.getToken());
        assertTrue(((Oauth2AccessToken) token.getOauthTokenObject()).isSessionValid());
    }

    @Test
    public void shareAnswersReachTheAppsListeners() throws Exception {
        final List<String> shares = new ArrayList<>();
        WXEntryActivity.ShareResultListener listener = new WXEntryActivity.ShareResultListener() {
            @Override
            public void onSuccess(String transaction) {
                shares.add("ok " + transaction);
            }

            @Override
            public void onFailure(String transaction, String errMsg) {
                shares.add("fail " + transaction);
            }
        };
        WXEntryActivity.registerReponseListener(listener);
        try {
            String tx = ShareKit.create().withImagePath("a line from a book").share(1, 1);
            Robolectric.buildActivity(com.netease.wm.sharekit.wechat.WXEntryActivity.class,
                    shadowOf(app).getNextStartedActivity()).create();
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create();
            assertEquals(1, shares.size());
            assertEquals("ok " + tx, shares.get(0));
        } finally {
            WXEntryActivity.unRegisterReponseListener(listener);
        }
    }
}
