package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Jobs: a book list's comments come a page (20, as the stand-in serves them) at a time; scrolling
 * to the last one loads the next page. Liking and replying to a comment changes that comment's row.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListCommentsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", new UserInfo(stub.store().user(2001))));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void scrollingToTheLastCommentLoadsTheNextPage() throws Exception {
        // 21 comments on Ansel's list 3001
        String[] comments = new String[21];
        for (int i = 1; i <= 21; i++) {
            comments[i - 1] = "Comment " + i;
        }
        final BookListCommentActivity activity = openWithComments(comments);
        waitForWithClock(() -> activity.comments.size() == 20);
        // the list is scrolled down to its last row: the second page comes in
        for (int i = 0; i < 40 && activity.comments.size() == 20; i++) {
            activity.commentListView.scrollListBy(activity.commentListView.getHeight());
        }
        waitForWithClock(() -> activity.comments.size() == 21);
        int pages = 0;
        for (JSONObject r : stub.store().received("requests")) {
            pages += r.optString("url").contains("/comment.json") ? 1 : 0;
        }
        assertEquals(2, pages);
    }

    @Test
    public void likeAndReplyChangeTheLowerOfTwoComments() throws Exception {
        final BookListCommentActivity activity = openWithComments("First", "Second");
        waitForWithClock(() -> activity.comments.size() == 2);
        // list row 2, under the heading and the upper comment, brought into view
        activity.commentListView.setSelection(2);
        waitForWithClock(() -> row(activity, 2) != null);
        row(activity, 2).findViewById(R.id.ll_praise).performClick();
        waitForWithClock(() -> "1".equals(((TextView) row(activity, 2).findViewById(R.id.tv_praise)).getText().toString()));
        assertEquals(0, activity.comments.get(0).getComment().getLikeCount());

        row(activity, 2).findViewById(R.id.tv_content).performClick();
        ((EditText) activity.replyView.findViewById(R.id.et_comment)).setText("Agreed.");
        activity.replyView.findViewById(R.id.btn_reply).performClick();
        waitForWithClock(() -> row(activity, 2).findViewById(R.id.all_reply).getVisibility() == View.VISIBLE);
        assertEquals("Agreed.", activity.comments.get(1).getChildren().get(0).getComment().getContent());
        assertEquals(0, activity.comments.get(0).getComment().getReplyCount());
    }

    /** Sends the comments on Ansel's list 3001 one after the other, as the comment screen sends them, then opens its comments. */
    private static BookListCommentActivity openWithComments(String... texts) throws Exception {
        final AtomicInteger added = new AtomicInteger();
        ResponseCallback onAdded = new ResponseCallback() {
            @Override
            public void onAddBooklistComment(int requestId, CommentWrapper wrapper) {
                added.incrementAndGet();
            }
        };
        DataRepository.getInstance().addListener(onAdded);
        for (String text : texts) {
            DataRepository.getInstance().requestAddBookListComment("3001", text);
            int sent = added.get() + 1;
            waitForWithClock(() -> added.get() == sent);
        }
        DataRepository.getInstance().removeListener(onAdded);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListCommentActivity.class).putExtra("book_list_id", "3001");
        return Robolectric.buildActivity(BookListCommentActivity.class, intent).setup().get();
    }

    /** The shown row of the comment at the given list position, or null. */
    private static View row(BookListCommentActivity activity, int position) {
        for (int i = 0; i < activity.commentListView.getChildCount(); i++) {
            View praise = activity.commentListView.getChildAt(i).findViewById(R.id.ll_praise);
            if (praise != null && Integer.valueOf(position).equals(praise.getTag())) {
                return activity.commentListView.getChildAt(i);
            }
        }
        return null;
    }
}
