package com.netease.wm.sharekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.netease.wm.sharekit.callback.IntentCallback;
import com.netease.wm.sharekit.wechat.WXEntryActivity;
import com.netease.wm.sharekit.weibo.WBEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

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
 * Shares through the kit: WeChat answers by starting the kit's WeChat entry, Weibo by starting
 * the kit's Weibo entry again; the answer reaches the share's listener and the app-wide callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareKitTest {
    private Application app;
    private final List<String> results = new ArrayList<>();
    private final List<Intent> dispatched = new ArrayList<>();

    private final ShareListener listener = new ShareListener() {
        @Override
        public void onShareSuccess(String transitionId, int platformType) {
            results.add("success " + platformType + " " + transitionId);
        }

        @Override
        public void onShareError(String transitionId, int platformType, String msg) {
            results.add("error " + platformType + " " + transitionId + " " + msg);
        }

        @Override
        public void onShareCancel(String transitionId, int platformType) {
            results.add("cancel " + platformType + " " + transitionId);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShareKit.registerWechat(app, "wx-app-id");
        ShareKit.registerWeibo(app, "weibo-key", "https://api.weibo.com/oauth2/default.html", "email");
        ShareKit.setCallback(new IntentCallback() {
            @Override
            public void dispatch(Intent intent, boolean fromNewInstance) {
                dispatched.add(intent);
            }
        });
    }

    @After
    public void tearDown() {
        ShareKit.release();
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    @Test
    public void webPageToWeChatIsAnsweredThroughTheEntryActivity() {
        Bitmap thumb = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        String tx = ShareKit.create().withTitle("A book").withUrl("Read it").withText("https://reader.example/book/1")
                .withImage(thumb).setCallback(listener).shareWithMode(1, 4, false);
        assertTrue(tx.startsWith("webpage"));

        Intent answer = nextStarted();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();

        assertEquals(1, dispatched.size());
        assertEquals(1, results.size());
        assertEquals("success 1 " + tx, results.get(0));
    }

    @Test
    public void textAndImageToWeiboAreAnsweredThroughTheEntryActivity() throws Exception {
        java.io.File png = new java.io.File(app.getCacheDir(), "share.png");
        java.io.FileOutputStream out = new java.io.FileOutputStream(png);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        String tx = ShareKit.create().withImagePath("A review #SnailRead#").withExtra(png.getAbsolutePath())
                .setCallback(listener).share(2, 3);
        assertNotNull(tx);

        // the kit opens its Weibo entry, which sends the post
        Intent send = nextStarted();
        assertEquals(WBEntryActivity.class.getName(), send.getComponent().getClassName());
        Robolectric.buildActivity(WBEntryActivity.class, send).create();
        // Weibo answers by opening the entry again
        Intent answer = nextStarted();
        assertEquals(WBEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WBEntryActivity.class, answer).create();

        assertEquals(1, results.size());
        assertEquals("success 2 " + tx, results.get(0));
    }

    @Test
    public void aListenerHearsOnlyItsOwnShare() {
        String tx = ShareKit.create().withTitle("t").withImagePath("some text").setCallback(listener).share(1, 1);
        Intent answer = nextStarted();
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // a second answer to the same share finds no listener any more
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        assertEquals(1, results.size());
        assertEquals("success 1 " + tx, results.get(0));
    }

    @Test
    public void cancelAndErrorAnswersAreToldApart() {
        ShareKit.create().withImagePath("x").setCallback(listener).share(1, 1);
        shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, "t1")).create();

        ShareKit.create().withImagePath("x").setCallback(listener).share(1, 1);
        shadowOf(app).getNextStartedActivity();
        // without WeChat's own text the kit's message for the code is used
        Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_SENT_FAILED, null, "t2")).create();

        assertEquals("cancel 1 t1", results.get(0));
        assertEquals("error 1 t2 发送失败", results.get(1));
    }

    private Intent answer(int errCode, String errStr, String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.transaction = transaction;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return new Intent(app, WXEntryActivity.class).putExtras(b);
    }

    @Test
    public void nothingIsSentWithoutContentOrType() {
        assertNull(ShareKit.create().withTitle("only a title").setCallback(listener).share(1, 1));
        assertNull(ShareKit.create().withImagePath("text").setCallback(listener).share(1, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unregisteredPlatformsCannotShare() {
        ShareKit.release();
        assertTrue(!ShareKit.isWechatInstalled());
        try {
            ShareKit.create().withImagePath("text").share(1, 1);
            fail("a released kit shared");
        } catch (RuntimeException expected) {
            assertSame(null, ShareKit.getPlatform(1));
        }
    }
}
