package com.netease.snailread.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.netease.snailread.wxapi.WXEntryActivity;
import com.netease.wm.sharekit.ShareKit;
import com.netease.wm.sharekit.ShareListener;
import com.netease.wm.sharekit.weibo.WBEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing a book, a review and an image through ShareHelper with the share kit set up as the app
 * sets it up at start (SrApp: ShareResultListener as the kit's callback): the result reaches the share's listener
 * and, through ShareResultListener, the app's WeChat entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final ShareListener listener = new ShareListener() {
        @Override
        public void onShareSuccess(String transitionId, int platformType) {
            results.add("success " + platformType + " " + transitionId);
        }

        @Override
        public void onShareError(String transitionId, int platformType, String msg) {
            results.add("error " + platformType + " " + msg);
        }

        @Override
        public void onShareCancel(String transitionId, int platformType) {
            results.add("cancel " + platformType);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SrApp has registered WeChat and Weibo with the share kit, ShareResultListener as its callback
    }

    @After
    public void tearDown() {
        ShareKit.release();
    }

    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void bookSharedToWeChatReachesTheListenerAndTheAppsEntry() {
        Bitmap cover = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        ShareHelper.shareWithBitmap(activity, 1, "https://reader.example/book/1001", "The Lighthouse Keeper's Almanac",
                "A book", cover, false, listener);
        Intent answer = next();
        Robolectric.buildActivity(com.netease.wm.sharekit.wechat.WXEntryActivity.class, answer).create();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).indexOf("success 1 webpage"));
        // ShareResultListener handed the answer on to the app's WeChat entry
        Intent forwarded = next();
        assertEquals(WXEntryActivity.class.getName(), forwarded.getComponent().getClassName());
    }

    @Test
    public void reviewSharedToWeiboReachesTheListener() {
        Bitmap cover = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        ShareHelper.shareWithBitmap(activity, 3, "https://reader.example/review/7", "A review of 蜗牛读书 picks",
                "Worth reading", cover, false, listener);
        Robolectric.buildActivity(WBEntryActivity.class, next()).create();
        Robolectric.buildActivity(WBEntryActivity.class, next()).create();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).indexOf("success 2 "));
    }

    @Test
    public void imageSharedToWeChatReachesTheListener() throws Exception {
        File image = new File(app.getCacheDir(), "note.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        String tx = WeChatShare.shareImageToWeChatWithCallback("a note", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888),
                image.getAbsolutePath(), false, listener);
        assertNotNull(tx);
        Robolectric.buildActivity(com.netease.wm.sharekit.wechat.WXEntryActivity.class, next()).create();
        assertEquals("success 1 " + tx, results.get(0));
        assertNull(WeChatShare.shareImageToWeChatWithCallback("x", null, image.getAbsolutePath(), false, listener));
    }

    @Test
    public void shareUrlsAreBuiltFromPrefixIdAndSharer() {
        assertEquals("https://reader.example/share/question/5?user=u1", ShareHelper.buildShareUrl(0, "5", "u1"));
        assertEquals("https://reader.example/share/answer/6", ShareHelper.buildShareUrl(1, "6", null));
        assertEquals("", ShareHelper.buildShareUrl(9, "6", null));
        assertEquals("https://x.example/book/9", ShareHelper.buildContentUrl("https://x.example/book", "9", ""));
        assertEquals("https://x.example/book/9", ShareHelper.buildContentUrl("https://x.example/book/", "9", null));
        assertEquals("", ShareHelper.buildContentUrl("", "9", "u"));
    }
}
