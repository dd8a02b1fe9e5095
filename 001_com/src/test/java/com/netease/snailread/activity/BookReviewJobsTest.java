package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.activity.BookDetailJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.viewmodel.SelectBookState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Jobs: writing a book review (title, text, a book, the private switch, publish) and the review
 * manager's two tabs with their counts, with the back-end stand-in serving; a review without a
 * title is refused with a message and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReviewJobsTest {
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
        UserInfo info = new UserInfo();
        info.setUuid(uuid);
        UserSession.getInstance().setLoginInfo(new Account(uuid, info));
    }

    private static JSONObject reviewSent(BackendStub stub) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains("/bookreview/add.json")) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void publishPrivateReviewWithABookSendsItAndCloses() throws Exception {
        signIn(2001, "u-ansel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        final BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edttxt_title)).setText("Winter light");
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText("A quiet book for long nights.");
        ArrayList<SelectBookState> books = new ArrayList<>();
        books.add(SelectBookState.fromBook(new BookWrapper(new JSONObject(
                "{\"book\":{\"bookId\":\"1001\",\"title\":\"The Lighthouse Keeper's Almanac\"}}"))));
        activity.onActivityResult(4106, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_books", books));
        activity.findViewById(R.id.ll_set_private).performClick();
        assertTrue(activity.privateSwitch.isChecked());
        activity.findViewById(R.id.tv_send).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(reviewSent(stub) != null);
        com.netease.snailread.entity.BookReviewWrapper published = shadowOf(activity).getResultIntent().getParcelableExtra("bookreview_data");
        assertEquals("Winter light", published.getReview().getTitle());
        assertTrue(published.getReview().isPrivacy());
        assertTrue(published.toJson().toString().contains("A quiet book for long nights."));
    }

    @Test
    public void reviewWithoutATitleIsRefusedAndNothingSent() throws Exception {
        signIn(2001, "u-ansel");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewEditActivity.class);
        BookReviewEditActivity activity = Robolectric.buildActivity(BookReviewEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edttxt_container)).setText("Text without a title.");
        activity.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.activity_bookreview_edit_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(null, reviewSent(stub));
    }

    @Test
    public void reviewManagerCountsStoredAndOwnReviews() throws Exception {
        // Ilse wrote review 4002 and follows review 4001
        signIn(2002, "u-ilse");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookReviewManagerActivity.class);
        final BookReviewManagerActivity activity = Robolectric.buildActivity(BookReviewManagerActivity.class, intent).setup().get();
        waitFor(() -> activity.tabCounts[0] == 1 && activity.tabCounts[1] == 1);
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tv_mine)).getText().toString().contains("1"));
        activity.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.tv_mine)).isSelected());
    }
}
