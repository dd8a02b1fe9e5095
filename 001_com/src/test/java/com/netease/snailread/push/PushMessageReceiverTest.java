package com.netease.snailread.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.netease.common.AppContext;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.MessageCenterActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

/**
 * A push message handed on by the push service reaches the app's receiver: it is counted (tips
 * apart from the reminder page) and shown as a notification that opens the home screen with the
 * link it carries: HomeMainActivity, opened from it, passes the link to SchemeHelper, which opens
 * the message center for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContext.setContext(context);
        PushConfig.getInstance().reset();
        // PushHelper keeps the application it was made with (an earlier test's): made again for this one's
        java.lang.reflect.Field helper = PushHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static String messages(String type, String url) throws Exception {
        JSONObject content = new JSONObject().put("title", "蜗牛读书").put("text", "有人回复了你").put("type", type).put("url", url);
        return new JSONArray().put(new JSONObject().put("msgId", "m-" + type).put("timestamp", 1L).put("content", content.toString())).toString();
    }

    @Test
    public void pushMessageIsCountedAndItsNotificationOpensTheLink() throws Exception {
        PushMessageReceiver receiver = new PushMessageReceiver();
        receiver.onReceive(context, new Intent("snailread.example_G7").putExtra("topic", "snailread.example/specify")
                .putExtra("message", messages("reply", "nesnailreader://messagecomment")));
        receiver.onReceive(context, new Intent("snailread.example_G7").putExtra("topic", "snailread.example/specify")
                .putExtra("message", messages("tip", "nesnailreader://messagenotify")));

        assertEquals(1, PushConfig.getInstance().getPageCount());
        assertEquals(1, PushConfig.getInstance().getTipCount());
        assertEquals(2, PushConfig.getInstance().getTotalCount());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        Intent open = null;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
            if ("nesnailreader://messagecomment".equals(intent.getStringExtra("url_scheme"))) {
                open = intent;
            }
        }
        assertEquals("com.netease.snailread.activity.HomeMainActivity", open.getComponent().getClassName());
        String url = open.getStringExtra("url_scheme");
        assertEquals(5, SchemeLink.parse(url).getType());

        BackendStub stub = BackendStub.start();
        try {
            stub.store().signIn(2001);
            // with the profile the user menu shows, so that no sign-out starts a device login that outlives the test
            UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
            ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class, open).setup();
            HomeMainActivity home = controller.get();
            // the home screen's own pages may start others
            Intent next = shadowOf(home).getNextStartedActivity();
            while (next != null && !MessageCenterActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(home).getNextStartedActivity();
            }
            assertNotNull(next);
            controller.pause().stop().destroy();
        } finally {
            UserSession.getInstance().setLoginInfo(null);
            stub.stop();
        }

        PushMessageReceiver.cancelAllNotification();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
