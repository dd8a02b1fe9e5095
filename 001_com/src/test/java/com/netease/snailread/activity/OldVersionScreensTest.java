package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.AuthorEntity;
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
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs: the screens written against another version's data layer, opened from the intents the
 * app uses, with the back-end stand-in serving: a comment's replies, a user's follow list, an
 * author's books, creating a one-book list; and the input checks they make.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVersionScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private void signIn(long userId, String uuid) {
        stub.store().signIn(userId);
        UserSession.getInstance().setLoginInfo(new Account(uuid, new UserInfo()));
    }

    @Test
    public void commentDetailListsTheRepliesOfTheComment() throws Exception {
        // comment 8001 (by Ilse) on review 4001 has one reply, 8002
        CommentWrapper wrapper = new CommentWrapper(new JSONObject(
                "{\"comment\":{\"commentId\":8001,\"content\":\"I read it twice last winter.\",\"createTime\":1500000200000},"
                        + "\"user\":{\"userId\":2002,\"uuid\":\"u-ilse-0000000000000000000002002\",\"nickName\":\"Ilse\"}}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentDetailActivity.class)
                .putExtra("comment_wrapper", wrapper).putExtra("comment_type", 0);
        final BookCommentDetailActivity activity = Robolectric.buildActivity(BookCommentDetailActivity.class, intent).setup().get();
        // the header view is the list's first row; the load-more footer its last
        waitFor(() -> activity.listView.getAdapter().getCount() > 2);
        CommentWrapper reply = (CommentWrapper) activity.listView.getAdapter().getItem(1);
        assertEquals(8002, reply.getComment().getId());
    }

    @Test
    public void repliesGoneOnReturnLeaveNoRowsShown() throws Exception {
        // Ansel deletes his reply 8002 while the screen is away; it asks for the replies again on return
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentDetailActivity.class)
                .putExtra("comment_wrapper", commentWrapperOf(8001)).putExtra("comment_type", 0);
        ActivityController<BookCommentDetailActivity> controller = Robolectric.buildActivity(BookCommentDetailActivity.class, intent).setup();
        final BookCommentDetailActivity activity = controller.get();
        waitFor(() -> activity.listView.getAdapter().getCount() > 2);
        final boolean[] deleted = {false};
        ResponseCallback heard = new ResponseCallback() {
            @Override
            public void onDelBookComment(int tag) {
                deleted[0] = true;
            }
        };
        DataRepository.getInstance().addListener(heard);
        DataRepository.getInstance().requestDeleteComment(8002);
        waitFor(() -> deleted[0]);
        DataRepository.getInstance().removeListener(heard);
        controller.pause().resume();
        waitFor(() -> activity.listView.getAdapter().getCount() == 2);
        // the list view is told: it counts the header and footer alone, as its adapter does
        assertEquals(2, activity.listView.getCount());
    }

    @Test
    public void guestPraiseGoesToLoginAndSendsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentDetailActivity.class)
                .putExtra("comment_wrapper", commentWrapperOf(8001)).putExtra("comment_type", 0);
        BookCommentDetailActivity activity = Robolectric.buildActivity(BookCommentDetailActivity.class, intent).setup().get();
        android.view.View praise = new android.view.View(activity);
        praise.setId(com.netease.snailread.R.id.iv_praise);
        activity.onClick(praise);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        for (JSONObject r : stub.store().received("requests")) {
            assertFalse(r.optString("url").contains("/comment/praise.json"));
        }
    }

    private static CommentWrapper commentWrapperOf(long id) {
        try {
            return new CommentWrapper(new JSONObject("{\"comment\":{\"commentId\":" + id + ",\"content\":\"c\"},"
                    + "\"user\":{\"userId\":2002,\"uuid\":\"u-ilse-0000000000000000000002002\",\"nickName\":\"Ilse\"}}"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void followPageListsWhomTheUserFollows() throws Exception {
        // u-ilse follows u-ansel
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowPageActivity.class)
                .putExtra("as_follower", true).putExtra("follower_uuid", "u-ilse-0000000000000000000002002");
        final FollowPageActivity activity = Robolectric.buildActivity(FollowPageActivity.class, intent).setup().get();
        waitFor(() -> activity.users.size() == 1);
        assertEquals("u-ansel-000000000000000000002001", activity.users.get(0).getUser().getUuid());
    }

    @Test
    public void authorInfoListsTheAuthorsBooks() throws Exception {
        AuthorEntity author = new AuthorEntity();
        author.authorId = "501";
        author.name = "Mara Ellison";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorInfoActivity.class).putExtra("author_info", author);
        final AuthorInfoActivity activity = Robolectric.buildActivity(AuthorInfoActivity.class, intent).setup().get();
        waitFor(() -> activity.books.size() == 2);
    }

    @Test
    public void tapOnTheAuthorHeaderOpensNoBookAndATapOnABookOpensIt() throws Exception {
        AuthorEntity author = new AuthorEntity();
        author.authorId = "501";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorInfoActivity.class).putExtra("author_info", author);
        final AuthorInfoActivity activity = Robolectric.buildActivity(AuthorInfoActivity.class, intent).setup().get();
        waitFor(() -> activity.books.size() == 2);
        android.widget.ListView list = activity.findViewById(com.netease.snailread.R.id.lv_author);
        tap(list, list.getChildAt(0).getBottom() - 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, list.getChildAt(1).getTop() + 2);
        assertEquals(BookDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(android.view.View view, int y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void createSimpleBookListSavesTheListAndCloses() throws Exception {
        signIn(2001, "u-ansel-000000000000000000002001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSimpleBookListActivity.class).putExtra("book_id", "1001");
        final CreateSimpleBookListActivity activity = Robolectric.buildActivity(CreateSimpleBookListActivity.class, intent).setup().get();
        ((android.widget.EditText) activity.findViewById(com.netease.snailread.R.id.et_name)).setText("Winter reading");
        activity.onRightClick();
        waitFor(() -> activity.isFinishing());
        boolean sent = false;
        for (JSONObject r : stub.store().received("requests")) {
            sent |= r.optString("url").contains("/booklist/add.json");
        }
        assertTrue(sent);
    }

    @Test
    public void blankBookListNameKeepsSaveDisabled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateSimpleBookListActivity.class).putExtra("book_id", "1001");
        CreateSimpleBookListActivity activity = Robolectric.buildActivity(CreateSimpleBookListActivity.class, intent).setup().get();
        ((android.widget.EditText) activity.findViewById(com.netease.snailread.R.id.et_name)).setText("   ");
        assertFalse(activity.tvRight.isEnabled());
    }

    @Test
    public void screenWithoutItsExtraCloses() {
        Activity activity = Robolectric.buildActivity(CreateSimpleBookListActivity.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        Activity author = Robolectric.buildActivity(AuthorInfoActivity.class, new Intent()).setup().get();
        assertTrue(author.isFinishing());
    }

    @Test
    public void commentDetailWithoutItsCommentCloses() {
        // Android goes on from a create that finishes straight to destroy
        Activity detail = Robolectric.buildActivity(BookCommentDetailActivity.class, new Intent()).create().destroy().get();
        assertTrue(detail.isFinishing());
    }
}
