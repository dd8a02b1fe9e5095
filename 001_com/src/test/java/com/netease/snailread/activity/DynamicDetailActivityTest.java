package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.view.CommentDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Jobs: a dynamic (a recommendation in the feed) opened from the feed with its comments; comment
 * on it, reply to a comment, delete one's own dynamic, report it; a guest is sent to log in and
 * nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {
    private BackendStub stub;
    private Activity launcher;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private boolean sent(String path) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                return true;
            }
        }
        return false;
    }

    private void signInAsAnsel() {
        stub.store().signIn(2001);
        UserInfo me = new UserInfo();
        me.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", me));
    }

    /** Ansel's recommendation 3501 of book 1001, as the feed hands it on. */
    private DynamicDetailActivity open() throws Exception {
        return open("{\"recommend\":{\"recommendId\":3501,\"userId\":2001,\"resourceType\":\"Book\",\"resourceId\":\"1001\","
                + "\"recommend\":\"A book for long nights.\",\"createTime\":1500000400000},"
                + "\"user\":{\"userId\":2001,\"uuid\":\"u-ansel-000000000000000000002001\",\"nickName\":\"Ansel\"}}");
    }

    private DynamicDetailActivity open(String json) throws Exception {
        RecommendWrapper wrapper = RecommendWrapper.fromJson(new JSONObject(json));
        DynamicDetailActivity.start(launcher, wrapper, false);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        final DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.detailRequestId == -1 && activity.commentsRequestId == -1);
        return activity;
    }

    private static void send(String text) {
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no comment dialog", dialog);
        ((android.widget.EditText) dialog.findViewById(R.id.et_comment)).setText(text);
        dialog.findViewById(R.id.btn_reply).performClick();
    }

    private static void confirmPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        popup.getContentView().findViewById(R.id.ppw_three_two).performClick();
    }

    @Test
    public void commentOnTheDynamicThenReplyToTheComment() throws Exception {
        signInAsAnsel();
        final DynamicDetailActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_dynamic_comment).getVisibility());
        assertEquals(0, activity.comments.size());

        activity.commentInputView.performClick();
        send("Read it in one night.");
        waitFor(() -> activity.comments.size() == 1);
        CommentWrapper comment = activity.comments.get(0);
        assertEquals("Read it in one night.", comment.getComment().getContent());
        assertTrue(sent("/comment/add.json"));

        // the comment's list position: row 0 is the comments' heading
        new CommentActionListener(activity).onContentClick(null, 1, "Ansel", comment.getComment().getId());
        send("And again the next.");
        waitFor(() -> activity.comments.get(0).getComment().getReplyCount() == 1);
        assertEquals("And again the next.", activity.comments.get(0).getReplies().get(0).getComment().getContent());
    }

    @Test
    public void anotherScreensFailedDetailLeavesThisOneShown() throws Exception {
        final DynamicDetailActivity activity = open();
        // another dynamic's screen asks for a dynamic that is gone
        final int other = DataRepository.getInstance().requestRecommendDetail(3599);
        final AtomicBoolean failed = new AtomicBoolean();
        ResponseCallback listener = new ResponseCallback() {
            @Override
            public void onGetRecommendDetailError(int requestId, int errorCode, String message) {
                failed.set(requestId == other);
            }
        };
        DataRepository.getInstance().addListener(listener);
        try {
            waitFor(failed::get);
        } finally {
            DataRepository.getInstance().removeListener(listener);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_dynamic_comment).getVisibility());
    }

    @Test
    public void deletingOnesOwnDynamicClosesTheScreen() throws Exception {
        signInAsAnsel();
        final DynamicDetailActivity activity = open();
        activity.confirmDelete(activity.recommendData);
        confirmPopup();
        waitFor(activity::isFinishing);
        assertTrue(sent("/recommend/del.json"));
    }

    @Test
    public void reportOpensTheFeedbackWithAScreenshot() throws Exception {
        signInAsAnsel();
        DynamicDetailActivity activity = open();
        activity.onRightClick();
        confirmPopup();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(FeedBackActivity.VIEW_TYPE_REPORT, next.getIntExtra("question_type", -1));
        assertNotNull(next.getStringExtra("file_path"));
    }

    @Test
    public void aGuestCommentGoesToLoginAndSendsNothing() throws Exception {
        DynamicDetailActivity activity = open();
        activity.commentInputView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(sent("/comment/add.json"));
    }

    @Test
    public void aCommentOnAnotherDynamicLeavesThisOnesCount() throws Exception {
        signInAsAnsel();
        final DynamicDetailActivity first = open();
        int count = first.recommendData.getCommentCount();
        // Ilse's recommendation 3502, opened over the first from her page
        final DynamicDetailActivity other = open("{\"recommend\":{\"recommendId\":3502,\"userId\":2002,\"resourceType\":\"BookList\","
                + "\"resourceId\":\"3001\",\"recommend\":\"Ansel's list is worth a look.\",\"createTime\":1500000500000},"
                + "\"user\":{\"userId\":2002,\"uuid\":\"u-ilse-0000000000000000000002002\",\"nickName\":\"Ilse\"}}");
        final int otherCount = other.recommendData.getCommentCount();
        other.commentInputView.performClick();
        send("A fine list.");
        waitFor(() -> other.recommendData.getCommentCount() == otherCount + 1);
        assertEquals(count, first.recommendData.getCommentCount());
    }
}
