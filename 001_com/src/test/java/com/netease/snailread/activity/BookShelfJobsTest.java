package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.view.BookShelfView;
import com.netease.snailread.viewmodel.SelectBookState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs: the book shelf (the reading desk's full list), with the back-end stand-in serving Ansel's
 * desk (books 1001 and 1003): it shows the desk's books, opens a book in the reader, and in arrange
 * mode removes the selected book from the desk.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfJobsTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", info));
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    private BookShelfActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookShelfActivity.class);
        final BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class, intent).setup().get();
        final BookShelfView shelf = activity.findViewById(R.id.view_bookshelf);
        // the desk is shown from the device first and then synced with the back end: wait for both
        // (other tests of this JVM may have left more books of Ansel's on the device)
        waitFor(() -> shelf.getData() != null && shows(shelf, "1001") && shows(shelf, "1003") && activity.shelfRequestId == -1
                && activity.syncRequestId == -1 && activity.uploadRequestId == -1 && activity.reloadRequestId == -1);
        return activity;
    }

    private static boolean shows(BookShelfView shelf, String bookId) {
        for (SelectBookState state : shelf.getData()) {
            if (bookId.equals(state.getBookId())) {
                return true;
            }
        }
        return false;
    }

    private static android.view.View item(BookShelfView shelf, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return shelf.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void shelfShowsTheDeskBooksAndOpensOneInTheReader() throws Exception {
        BookShelfActivity activity = open();
        BookShelfView shelf = activity.findViewById(R.id.view_bookshelf);
        SelectBookState first = shelf.getData().get(0);
        item(shelf, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ReadBookNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getBookId(), next.getStringExtra("target_bookid"));
    }

    @Test
    public void arrangeModeRemovesTheSelectedBook() throws Exception {
        final BookShelfActivity activity = open();
        final BookShelfView shelf = activity.findViewById(R.id.view_bookshelf);
        activity.onRightClick();
        assertTrue(activity.arrangeMode);
        final int before = shelf.getData().size();
        final String removed = shelf.getData().get(0).getBookId();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.CheckBox check = item(shelf, 0).findViewById(R.id.cb_check);
        check.setPressed(true);
        check.performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> sent(stub, "/bookshelf/book/del.json") && shelf.getData().size() == before - 1 && !shows(shelf, removed));
    }

    /** A book put on the desk on the device (its add not yet sent) stays on it once the shelf's upload of it is confirmed. */
    @Test
    public void aBookPutOnTheDeskOnTheDeviceStaysOnItWhenItsUploadIsConfirmed() throws Exception {
        BookState added = BookFacade.getLocalState("1002");
        if (added == null) {
            added = new BookState();
            added.title = "Numbers for Gardeners";
            BookFacade.saveState("1002", added);
        }
        added.subscribeType = 3;
        added.action = 1;
        added.actionTime = added.updateTime = System.currentTimeMillis();
        BookFacade.updateState("1002", added);
        Robolectric.buildActivity(BookShelfActivity.class).setup();
        waitFor(() -> BookFacade.getLocalState("1002").action == 0);
        assertEquals(3, BookFacade.getLocalState("1002").subscribeType);
    }
}
