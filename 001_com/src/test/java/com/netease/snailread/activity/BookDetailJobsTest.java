package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: the book detail screen, opened by book id as the home screen and the store open it, with the
 * back-end stand-in serving: it shows the book and the store's count of its readers, switches between
 * its detail and catalogue tabs, adds the book to the reading desk (one reader more) and opens the
 * reader; a guest is sent to sign in and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDetailJobsTest {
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

    static boolean sent(BackendStub stub, String path) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                return true;
            }
        }
        return false;
    }

    private void signIn() {
        // Pell has no book on the desk
        stub.store().signIn(2003);
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", new UserInfo()));
    }

    private BookDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", "1001");
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        final TextView name = activity.findViewById(R.id.tv_book_name);
        waitFor(() -> activity.isDetailLoaded());
        assertEquals("The Lighthouse Keeper's Almanac", name.getText().toString());
        return activity;
    }

    @Test
    public void detailShowsTheBookAndSwitchesTabs() throws Exception {
        BookDetailActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.book_detail_vp);
        activity.catalogTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.catalogTab.isSelected());
        activity.detailTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.detailTab.isSelected());
    }

    @Test
    public void addToDeskSendsTheBookAndMarksTheButton() throws Exception {
        signIn();
        BookDetailActivity activity = open();
        // the store's one reader of 1001; Pell's add makes two, as a fresh detail asks the store
        waitFor(() -> "1 readers".contentEquals(activity.readerCountView.getText()));
        final TextView add = activity.findViewById(R.id.tv_add_read);
        add.performClick();
        waitFor(() -> sent(stub, "/bookshelf/book/add.json"));
        waitFor(() -> activity.getString(R.string.book_detail_has_add_reading).contentEquals(add.getText()));
        BookDetailActivity again = open();
        waitFor(() -> "2 readers".contentEquals(again.readerCountView.getText()));
    }

    @Test
    public void readNowOpensTheReaderOnTheBook() throws Exception {
        signIn();
        BookDetailActivity activity = open();
        activity.findViewById(R.id.tv_read_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ReadBookNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("target_bookid"));
    }

    @Test
    public void guestAddToDeskGoesToLoginAndSendsNothing() throws Exception {
        BookDetailActivity activity = open();
        activity.findViewById(R.id.tv_add_read).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(sent(stub, "/bookshelf/book/add.json"));
    }
}
