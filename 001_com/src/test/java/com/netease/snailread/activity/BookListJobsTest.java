package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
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
 * Jobs: the book-list screens, started from the intents the app uses, with the back-end stand-in
 * serving list 3001 ("Books by the sea", books 1001 and 1003, by u-ansel): its books, its detail
 * pages, its comments, creating and editing a list (name, books, save), the list manager and a user's set of lists; a list without a name is refused with a message and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListJobsTest {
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

    private void signIn() {
        stub.store().signIn(2001);
        UserInfo info = new UserInfo();
        info.setUuid("u-ansel");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel", info));
    }

    private static Intent intent(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static BLWrapper list3001() throws Exception {
        return new BLWrapper(new JSONObject("{\"bookList\":{\"bookListId\":3001,\"name\":\"Books by the sea\",\"itemCount\":2},"
                + "\"creator\":{\"uuid\":\"u-ansel\",\"nickName\":\"Ansel\"}}"));
    }

    private static BLIWrapper item(String bookId, String title) throws Exception {
        return new BLIWrapper(new JSONObject("{\"item\":{\"bookListId\":3001,\"bookId\":" + bookId + "},"
                + "\"bookWrapper\":{\"book\":{\"bookId\":\"" + bookId + "\",\"title\":\"" + title + "\"}}}"));
    }

    @Test
    public void bookListBooksShowsTheBooksOfTheList() throws Exception {
        Intent intent = intent(BookListBookActivity.class).putExtra("book_list_id", 3001L);
        final BookListBookActivity activity = Robolectric.buildActivity(BookListBookActivity.class, intent).setup().get();
        waitFor(() -> activity.books.size() == 2);
        assertEquals("1001", activity.books.get(0).bookId);
        assertEquals("Books by the sea", activity.tvTitle.getText().toString());
    }

    @Test
    public void bookListDetailPagesThroughTheListsBooks() throws Exception {
        Intent intent = intent(BookListDetailActivity.class).putExtra("key_book_list_wrapper", list3001())
                .putExtra("key_is_from_others", false);
        final BookListDetailActivity activity = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
        waitFor(() -> activity.items.size() == 2);
        assertEquals(1003L, activity.items.get(1).getItem().getBookId());
    }

    @Test
    public void bookListCommentIsSentAndListed() throws Exception {
        signIn();
        Intent intent = intent(BookListCommentActivity.class).putExtra("book_list_id", "3001");
        final BookListCommentActivity activity = Robolectric.buildActivity(BookListCommentActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("A fine list for winter.");
        activity.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> activity.comments.size() == 1);
        assertEquals("A fine list for winter.", activity.comments.get(0).getComment().getContent());
    }

    @Test
    public void createBookListWithBooksSavesItAndCloses() throws Exception {
        signIn();
        final BookListEditActivity activity = Robolectric.buildActivity(BookListEditActivity.class, intent(BookListEditActivity.class)).setup().get();
        ((EditText) activity.adapter.getHeaderView().findViewById(R.id.edtTxt_bl_title)).setText("Sea and sky");
        ArrayList<SelectBookState> picked = new ArrayList<>();
        picked.add(SelectBookState.fromBook(new BookWrapper(new JSONObject("{\"book\":{\"bookId\":\"1002\",\"title\":\"Garden\"}}"))));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onActivityResult(4003, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_books", picked));
        activity.findViewById(R.id.tv_save).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(sent(stub, "/booklist/add.json"));
    }

    @Test
    public void bookListWithoutANameIsRefusedAndNothingSent() throws Exception {
        signIn();
        BookListEditActivity activity = Robolectric.buildActivity(BookListEditActivity.class, intent(BookListEditActivity.class)).setup().get();
        ((EditText) activity.adapter.getHeaderView().findViewById(R.id.edtTxt_bl_title)).setText("   ");
        activity.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.activity_booklist_edit_prompt_no_name), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(sent(stub, "/booklist/add.json"));
    }

    @Test
    public void editBookListRenamesItAndRemovesABook() throws Exception {
        signIn();
        ArrayList<BLIWrapper> items = new ArrayList<>();
        items.add(item("1001", "Almanac"));
        items.add(item("1003", "Third"));
        Intent intent = intent(BookListEditActivity.class).putExtra("edit_mode", true)
                .putExtra("book_list_entity", list3001().getBookList()).putParcelableArrayListExtra("book_list_item_entity", items);
        final BookListEditActivity activity = Robolectric.buildActivity(BookListEditActivity.class, intent).setup().get();
        ((EditText) activity.adapter.getHeaderView().findViewById(R.id.edtTxt_bl_title)).setText("Books by the cold sea");
        ArrayList<SelectBookState> kept = new ArrayList<>();
        kept.add(activity.selectedBooks.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.onActivityResult(4003, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_books", kept));
        activity.findViewById(R.id.tv_save).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(sent(stub, "/booklist/update.json"));
        assertTrue(sent(stub, "/booklist/item/del.json"));
    }

    @Test
    public void bookListManagerShowsTheUsersLists() throws Exception {
        signIn();
        BookListManageActivity activity = Robolectric.buildActivity(BookListManageActivity.class, intent(BookListManageActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView());
    }

    @Test
    public void bookListSetShowsTheUsersOwnAndSubscribedLists() throws Exception {
        // Ilse made no list and subscribes to Ansel's list 3001
        Intent intent = intent(BookListSetActivity.class).putExtra("key_uuid", "u-ilse").putExtra("key_follow_type", 0);
        final BookListSetActivity activity = Robolectric.buildActivity(BookListSetActivity.class, intent).setup().get();
        waitFor(() -> activity.followerGroup != null);
        assertEquals(3001L, activity.followerGroup.getItems().get(0).getBookList().getBookListId());
    }
}
