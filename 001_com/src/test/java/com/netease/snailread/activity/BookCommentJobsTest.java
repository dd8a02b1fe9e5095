package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.TestWaits.waitFor;
import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.skin.SkinManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: the comments of a book review, opened as the review screen opens them (review id, type
 * "BookReview"), with the back-end stand-in serving review 4001's comments: the list, and a new
 * comment written in the reply box; an empty comment shows its message and sends nothing; one sent with no
 * network is back in the box when it opens again; opened from a reminder of a reply, the reply's root
 * comment heads the list.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCommentJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2003);
        UserInfo info = new UserInfo();
        info.setUuid("u-pell-0000000000000000000002003");
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private BookCommentListActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentListActivity.class)
                .putExtra("resource_id", "4001").putExtra("resource_type", "BookReview");
        final BookCommentListActivity activity = Robolectric.buildActivity(BookCommentListActivity.class, intent).setup().get();
        waitFor(() -> activity.comments.size() > 0);
        return activity;
    }

    /** The shown rows' avatars are in (fetched, or taken from the cache), so no fetch of theirs comes later. */
    private static boolean avatarsIn(BookCommentListActivity activity) {
        ListView list = activity.findViewById(R.id.rv_book_detail);
        for (int i = 0; i < list.getChildCount(); i++) {
            View avatar = list.getChildAt(i).findViewById(R.id.iv_avatar);
            if (avatar != null && avatar.isShown() && ((ImageView) avatar).getDrawable() == null) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }

    private static View writeComment(BookCommentListActivity activity, String text) {
        activity.findViewById(R.id.rl_comment_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View box = activity.replyDialog.getContentView();
        ((EditText) box.findViewById(R.id.et_comment)).setText(text);
        box.findViewById(R.id.btn_reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    @Test
    public void reviewCommentsAreListedAndANewOneIsSent() throws Exception {
        final BookCommentListActivity activity = open();
        assertEquals(8001, activity.comments.get(0).getComment().getId());
        final int before = activity.comments.size();
        writeComment(activity, "The lamp chapter stayed with me.");
        waitFor(() -> activity.comments.size() == before + 1);
        assertTrue(sent(stub, "/comment/add.json"));
    }

    @Test
    public void emptyCommentShowsItsMessageAndSendsNothing() throws Exception {
        BookCommentListActivity activity = open();
        waitForWithClock(() -> avatarsIn(activity));
        int requests = stub.store().received("requests").size();
        writeComment(activity, "");
        assertEquals(activity.getString(R.string.book_detail_comment_commit_null_error), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, stub.store().received("requests").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCommentSentWithNoNetworkIsInTheBoxWhenItOpensAgain() throws Exception {
        BookCommentListActivity activity = open();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        writeComment(activity, "Kept until the network is back.");
        activity.findViewById(R.id.rl_comment_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kept until the network is back.", ((EditText) activity.replyDialog.getContentView().findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void aClosedCommentListIsLetGoByTheSkinManager() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentListActivity.class)
                .putExtra("resource_id", "4001").putExtra("resource_type", "BookReview");
        BookCommentListActivity activity = Robolectric.buildActivity(BookCommentListActivity.class, intent).setup().pause().stop().destroy().get();
        final boolean[] redrawn = {false};
        activity.commentAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        SkinManager.getInstance().applyDefaultSkin();
        assertFalse(redrawn[0]);
    }

    @Test
    public void aReminderOfAReplyShowsItsRootCommentAtTheTop() throws Exception {
        Comment reply = new Comment(new JSONObject().put("commentId", 8002).put("resourceId", "4001").put("resourceType", "BookReview"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentListActivity.class).putExtra("extra_target_comment", reply);
        BookCommentListActivity activity = Robolectric.buildActivity(BookCommentListActivity.class, intent).setup().get();
        waitForWithClock(() -> activity.rootRequestId == -1 && activity.comments.size() > 0);
        assertEquals(8001, ((CommentWrapper) activity.commentAdapter.getItem(0)).getComment().getCommentId());
    }

    @Test
    public void theRootCommentStaysAtTheTopWhenThePhoneIsTurned() throws Exception {
        Comment reply = new Comment(new JSONObject().put("commentId", 8002).put("resourceId", "4001").put("resourceType", "BookReview"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentListActivity.class).putExtra("extra_target_comment", reply);
        BookCommentListActivity turned = Robolectric.buildActivity(BookCommentListActivity.class, intent).setup().recreate().get();
        waitForWithClock(() -> turned.rootRequestId == -1 && turned.comments.size() > 0);
        ListView list = turned.findViewById(R.id.rv_book_detail);
        waitForWithClock(() -> list.getChildCount() > 0);
        assertTrue(list.getChildAt(0).findViewById(R.id.view_comment_item) != null);
    }
}
