package com.netease.nim.uikit.session.viewholder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nim.server.ImServer;
import com.netease.nim.server.RecordingClient;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.protocol.data.base.Property;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.message.MessageDao;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.snailread.R;
import com.netease.snailread.im.ImUiInitializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's own message items in a session: a book, a book review, a question and a text with an
 * app link, each received from the server and shown by the view holder ImUiInitializer registers.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgViewHoldersTest {
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        ImServer.getInstance().reset();
        NIMClient.init(RuntimeEnvironment.getApplication(), null, new SDKOptions());
        NimUIKit.init(RuntimeEnvironment.getApplication(), null, null, null);
        ImUiInitializer.init();
        NIMClient.getService(AuthService.class).login(new LoginInfo("alice", "ta"));
        ImServer.getInstance().login("bob", "tb", new RecordingClient());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    @After
    public void tearDown() {
        NIMClient.getService(AuthService.class).logout();
    }

    private View receive(String type, String content) throws Exception {
        Property property = RecordingClient.text("bob", "alice", content);
        property.put(15, new JSONObject().put("type", type).toString());
        ImServer.getInstance().send(property);
        List<IMMessage> session = MessageDao.queryMessages("bob", SessionTypeEnum.P2P);
        IMMessage last = session.get(session.size() - 1);
        MsgViewHolderBase holder = NimUIKit.getViewHolderClass(last).newInstance();
        return holder.getView(activity, last, parent);
    }

    @Test
    public void bookReviewQuestionAndLinkMessagesShowInTheirOwnItems() throws Exception {
        View book = receive("book", new JSONObject().put("title", "活着").put("author", "余华").put("desc", "").toString());
        assertEquals("活着", ((TextView) book.findViewById(R.id.tv_book_title)).getText().toString());
        assertEquals("余华", ((TextView) book.findViewById(R.id.tv_book_author)).getText().toString());
        assertEquals(activity.getString(R.string.activity_message_recommend_book), ((TextView) book.findViewById(R.id.tv_title)).getText().toString());

        View review = receive("bookreview", new JSONObject().put("title", "一篇好书评").toString());
        assertEquals(activity.getString(R.string.nim_message_item_book_review_title), ((TextView) review.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals(View.GONE, review.findViewById(R.id.iv_cover).getVisibility());

        View question = receive("question", new JSONObject().put("title", "为什么？").put("desc", "邀请你回答").toString());
        assertEquals("邀请你回答", ((TextView) question.findViewById(R.id.tv_message_title)).getText().toString());
        assertEquals("为什么？", ((TextView) question.findViewById(R.id.tv_title)).getText().toString());

        View url = receive("url", "看看 [这本书](nesnailreader://bookdetail?bookId=42) 吧");
        TextView body = (TextView) url.findViewById(R.id.nim_message_item_text_body);
        assertEquals("看看  这本书 吧", body.getText().toString());
        assertEquals("nesnailreader://bookdetail?bookId=42", body.getTag());
    }
}
