package com.netease.nim.uikit.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.server.ImServer;
import com.netease.nim.server.RecordingClient;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderText;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.MessageCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.regex.Matcher;

/**
 * The message center's recent contacts and a session: a message from a peer is listed with its
 * unread count; a message sent in the session is stored by the server and comes back in the
 * session. Both open from the app's MessageCenterActivity (the IM SDK and UI kit set up by SrApp).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
    private RecordingClient bob;

    @Before
    public void setUp() {
        ImServer.getInstance().reset();
        AppContext.setContext(RuntimeEnvironment.getApplication());
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        bob = new RecordingClient();
        ImServer.getInstance().login("bob", "tb", bob);
    }

    @After
    public void tearDown() {
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void recentContactsListAPeersMessageAndASentMessageComesBackInTheSession() {
        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "have you read it?"));

        ActivityController<MessageCenterActivity> center = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)).setup();
        MessageCenterActivity host = center.get();
        shadowOf(Looper.getMainLooper()).idle();
        RecentContactsFragment fragment = (RecentContactsFragment) host.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_container);

        ListView list = (ListView) fragment.getView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", fragment.getItems().get(0).getContactId());
        assertEquals(1, fragment.getItems().get(0).getUnreadCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
        assertEquals("(1) have you read it?", row.getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("bob", intent.getStringExtra(P2PMessageActivity.EXTRA_ACCOUNT));
        ActivityController<P2PMessageActivity> controller = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup();
        P2PMessageActivity session = controller.get();
        LinearLayout bar = (LinearLayout) ((LinearLayout) session.getListView().getParent()).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText("yes, loved it");
        ((Button) bar.getChildAt(1)).performClick();

        assertEquals(2, session.getItems().size());
        IMMessage sent = session.getItems().get(1);
        assertEquals("yes, loved it", sent.getContent());
        assertEquals(MsgDirectionEnum.Out, sent.getDirect());
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        assertEquals("yes, loved it", bob.messages.get(0).get(3));
        assertEquals(2, ImServer.getInstance().history("alice").size());

        assertEquals(0, fragment.getItems().get(0).getUnreadCount());
        assertEquals("yes, loved it", fragment.getItems().get(0).getContent());
        TextView shown = (TextView) session.getListView().getAdapter().getView(1, null, session.getListView())
                .findViewById(R.id.nim_message_item_text_body);
        assertEquals("yes, loved it", shown.getText().toString());
        controller.destroy();
        center.pause().stop().destroy();
    }

    @Test
    public void incomingMessageIsNotifiedWithItsMessagesForTheEntrance() {
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = FragmentActivity.class;
        NIMClient.init(RuntimeEnvironment.getApplication(), null, options);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        NIMClient.toggleNotification(false);
        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "first"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        NIMClient.toggleNotification(true);
        ImServer.getInstance().send(RecordingClient.text("bob", "alice", "second"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FragmentActivity.class.getName(), intent.getComponent().getClassName());
        List<IMMessage> messages = (List<IMMessage>) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        assertEquals("bob", messages.get(0).getSessionId());
        NIMClient.init(RuntimeEnvironment.getApplication(), null, new SDKOptions());
    }

    /** parseSrUrl is protected: reached through a subclass. */
    private static final class LinkParser extends MsgViewHolderText {
        Matcher run(String text) {
            return parseSrUrl(text);
        }
    }

    @Test
    public void textHolderFindsTheAppLinkInAMessage() {
        Matcher matcher = new LinkParser().run("看看 [这本书](nesnailreader://bookdetail?bookId=42) 吧");
        assertTrue(matcher.find());
        assertEquals("这本书", matcher.group(1));
        assertEquals("nesnailreader://bookdetail?bookId=42", matcher.group(2));
        assertEquals(3, matcher.start());
        assertTrue(!new LinkParser().run("no link here").find());
    }
}
