package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.jsbridge.BridgeWebView;
import com.netease.snailread.R;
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
 * back to the page with the page's callback id. Job: the browser's More menu refreshes, opens in
 * a browser, copies the link and shares a page that sent no share data by its title and address.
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
        info.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", info));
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

    /** Opens More and taps the menu item with this label. */
    private static void tap(BrowserActivity activity, String label) {
        activity.findViewById(R.id.tv_right).performClick();
        android.widget.GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gridview_share_target);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            android.view.View item = menu.getAdapter().getView(i, null, menu);
            if (label.equals(((TextView) item.findViewById(R.id.tv_share_target_name)).getText().toString())) {
                menu.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label + " in More");
    }

    @Test
    public void moreRefreshesOpensCopiesAndSharesThePageThatSentNoShareData() throws Exception {
        String url = "https://reader.example/event";
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BrowserActivity.class).putExtra("url", url).putExtra("title", "Event")).setup().get();
        tap(activity, activity.getString(R.string.wap_operate_refresh));
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        tap(activity, activity.getString(R.string.wap_operate_open_in_browser));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, view.getAction() + " " + view.getDataString());
        tap(activity, activity.getString(R.string.wap_operate_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // WeChat, the first target (its label is hidden, as the code has it), gets the page's title and address
        tap(activity, "");
        assertEquals(java.util.Arrays.asList("Event", "", "", url), activity.shareParams);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.tencent.mm.sdk.openapi.WXAPIFactory.ENTRY_ACTIVITY, answer.getComponent().getClassName());
    }
}
