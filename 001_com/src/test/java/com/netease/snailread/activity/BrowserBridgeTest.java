package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.netease.common.AppContext;
import com.netease.jsbridge.BridgeWebView;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/**
 * Job: a page in the app's browser asks the app through the JS bridge for a sign-in token
 * ("exchangeToken"); BrowserActivity's handler fetches it from the back end and the answer goes
 * back to the page with the page's callback id.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void pageAsksForATokenAndTheAnswerGoesBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "https://reader.example/event").putExtra("title", "Event");
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity activity = controller.get();
        final BridgeWebView view = activity.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "nejb://nejb_loaded"));
        assertTrue(client.shouldOverrideUrlLoading(view, "nejb://nejb_queue_message/"));
        assertTrue(client.shouldOverrideUrlLoading(view, "nejb://return/_fetchJSMessageQueueInAndroid/"
                + URLEncoder.encode("[{\"handlerName\":\"exchangeToken\",\"data\":\"{}\",\"callbackId\":\"cb_7\"}]", "UTF-8")));

        waitFor(() -> {
            String url = shadowOf(view).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:NEJSBridge._handleMessageFromNative(") && url.contains("cb_7");
        });
        assertTrue(BookDetailJobsTest.sent(stub, "/exchange/login/token.json"));
        String reply = shadowOf(view).getLastLoadedUrl().replace("\\\"", "\"");
        assertTrue(reply, reply.matches(".*\"responseData\":\"[0-9a-f]{32}\",\"responseId\":\"cb_7\".*"));
        controller.pause().stop().destroy();
    }
}
