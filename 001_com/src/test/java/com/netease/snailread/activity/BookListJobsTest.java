package com.netease.snailread.activity;

import static com.netease.snailread.activity.BookDetailJobsTest.sent;
import static com.netease.snailread.TestWaits.waitFor;
import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.BLIWrapper;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.fragment.AddOnShelfBooksFragment;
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
 * pages (which subscribe the viewer only from the store button, and un-store a subscribed list),
 * its comments, creating and editing a list (name, books from the picker, remarks from the
 * recommend editor, save), the list manager and a user's set of lists; a list without a name is refused with a message and nothing is sent.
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
        info.setUuid("u-ansel-000000000000000000002001");
        UserSession.getInstance().setLoginInfo(new Account("u-ansel-000000000000000000002001", info));
    }

    private static Intent intent(Class<? extends Activity> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static BLWrapper list3001() throws Exception {
        return new BLWrapper(new JSONObject("{\"bookList\":{\"bookListId\":3001,\"name\":\"Books by the sea\",\"itemCount\":2},"
                + "\"creator\":{\"uuid\":\"u-ansel-000000000000000000002001\",\"nickName\":\"Ansel\"}}"));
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
    public void bookListDetailChangesNoSubscriptionTillTheStoreButtonSubscribes() throws Exception {
        // Pell has not subscribed to list 3001
        stub.store().signIn(2003);
        UserInfo info = new UserInfo();
        info.setUuid("u-pell-0000000000000000000002003");
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", info));
        Intent intent = intent(BookListDetailActivity.class).putExtra("key_book_list_wrapper", list3001())
                .putExtra("key_is_from_others", true);
        final BookListDetailActivity activity = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
        // it asks whether Pell keeps the list, and subscribes him to nothing
        waitForWithClock(() -> activity.items.size() == 2 && sent(stub, "/booklist/subscribed.json"));
        assertFalse(activity.isStored);
        assertFalse(sent(stub, "/booklist/subscribe.json"));
        activity.storeButton.performClick();
        waitFor(() -> activity.isStored);
        assertTrue(sent(stub, "/booklist/subscribe.json"));
    }

    @Test
    public void bookListDetailUnstoresASubscribedList() throws Exception {
        // Ilse subscribes to Ansel's list 3001 and removes it from her favourites
        stub.store().signIn(2002);
        UserSession.getInstance().setLoginInfo(new Account("u-ilse-0000000000000000000002002", new UserInfo(stub.store().user(2002))));
        Intent intent = intent(BookListDetailActivity.class).putExtra("key_book_list_wrapper", list3001())
                .putExtra("key_is_from_others", true);
        final BookListDetailActivity activity = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
        waitForWithClock(() -> activity.isStored);
        activity.storeButton.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ppw_three_two).performClick();
        waitFor(() -> !activity.isStored);
        // the screen's check finds the list no longer stored
        final Boolean[] stored = new Boolean[1];
        com.netease.snailread.callback.ResponseCallback check = new com.netease.snailread.callback.ResponseCallback() {
            @Override
            public void onIsStoredBookListSuccess(int requestId, boolean s) {
                stored[0] = s;
            }
        };
        com.netease.snailread.callback.DataRepository.getInstance().addListener(check);
        com.netease.snailread.callback.DataRepository.getInstance().requestFetchSubscribedBookLists(3001L);
        waitFor(() -> stored[0] != null);
        com.netease.snailread.callback.DataRepository.getInstance().removeListener(check);
        assertFalse(stored[0]);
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

    /** The row of a book in a list whose rows carry their SelectBookState as tag, scrolled into view. */
    private static View bookRow(final RecyclerView list, final String bookId) throws Exception {
        final View[] row = new View[1];
        waitForWithClock(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                if (tag instanceof SelectBookState && bookId.equals(((SelectBookState) tag).getBookId())) {
                    row[0] = list.getChildAt(i);
                }
            }
            if (row[0] == null) {
                // further down, as a finger would scroll
                list.scrollBy(0, list.getHeight() / 2);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Opens the book picker from the editor, ticks the given shelf books and hands the picker's result back, as the app does. */
    private static void pick(BookListEditActivity editor, String... bookIds) throws Exception {
        editor.adapter.getHeaderView().findViewById(R.id.rl_add_book).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        AddBookToListActivity picker = Robolectric.buildActivity(AddBookToListActivity.class, open).setup().get();
        AddOnShelfBooksFragment shelf = (AddOnShelfBooksFragment) picker.getSupportFragmentManager().findFragmentByTag("shelfbook");
        for (String bookId : bookIds) {
            bookRow((RecyclerView) shelf.getView().findViewById(R.id.recyclerview_booklist), bookId).performClick();
        }
        picker.findViewById(R.id.tv_right).performClick();
        shadowOf(editor).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createBookListKeepsTheBooksOfTwoPicks() throws Exception {
        signIn();
        final BookListEditActivity activity = Robolectric.buildActivity(BookListEditActivity.class, intent(BookListEditActivity.class)).setup().get();
        ((EditText) activity.adapter.getHeaderView().findViewById(R.id.edtTxt_bl_title)).setText("Winter shelf");
        pick(activity, "1001");
        pick(activity, "1003");
        activity.findViewById(R.id.tv_save).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(sent(stub, "/booklist/add.json"));
        // Ansel's lists: the new one holds both books
        Intent lists = intent(BookListSetActivity.class).putExtra("key_uuid", "u-ansel-000000000000000000002001").putExtra("key_follow_type", 0);
        final BookListSetActivity set = Robolectric.buildActivity(BookListSetActivity.class, lists).setup().get();
        waitFor(() -> set.ownerGroup != null);
        BLWrapper made = null;
        for (BLWrapper w : set.ownerGroup.getItems()) {
            made = "Winter shelf".equals(w.getBookList().getName()) ? w : made;
        }
        assertEquals(2, made.getBookList().getItemCount());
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

    private static BookListEditActivity edit3001() throws Exception {
        return Robolectric.buildActivity(BookListEditActivity.class, edit3001Intent()).setup().get();
    }

    private static Intent edit3001Intent() throws Exception {
        ArrayList<BLIWrapper> items = new ArrayList<>();
        items.add(item("1001", "Almanac"));
        items.add(item("1003", "Third"));
        return intent(BookListEditActivity.class).putExtra("edit_mode", true)
                .putExtra("book_list_entity", list3001().getBookList()).putParcelableArrayListExtra("book_list_item_entity", items);
    }

    /** The books of list 3001 as its detail page shows them. */
    private static java.util.List<BLIWrapper> items3001() throws Exception {
        Intent intent = intent(BookListDetailActivity.class).putExtra("key_book_list_wrapper", list3001())
                .putExtra("key_is_from_others", false);
        final BookListDetailActivity detail = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
        waitForWithClock(() -> !detail.items.isEmpty());
        return detail.items;
    }

    @Test
    public void editBookListRenamesItAndRemovesABookAndKeepsTheOthers() throws Exception {
        signIn();
        final BookListEditActivity activity = edit3001();
        ((EditText) activity.adapter.getHeaderView().findViewById(R.id.edtTxt_bl_title)).setText("Books by the cold sea");
        RecyclerView books = activity.findViewById(R.id.recyclerview_booklist);
        bookRow(books, "1003").findViewById(R.id.iv_remove).performClick();
        // a trip to the picker that ticks nothing leaves the list's books as they are
        pick(activity);
        activity.findViewById(R.id.tv_save).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(sent(stub, "/booklist/update.json"));
        assertTrue(sent(stub, "/booklist/item/del.json"));
        java.util.List<BLIWrapper> kept = items3001();
        assertEquals(1, kept.size());
        assertEquals(1001L, kept.get(0).getItem().getBookId());
    }

    @Test
    public void editorRecreatedAfterARotationStillUpdatesTheList() throws Exception {
        signIn();
        final BookListEditActivity activity = Robolectric.buildActivity(BookListEditActivity.class, edit3001Intent()).setup().recreate().get();
        ((EditText) activity.adapter.getHeaderView().findViewById(R.id.edtTxt_bl_title)).setText("Books by the cold sea");
        activity.findViewById(R.id.tv_save).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(sent(stub, "/booklist/update.json"));
    }

    @Test
    public void remarkWrittenFromTheListEditorIsSavedWithTheList() throws Exception {
        signIn();
        final BookListEditActivity activity = edit3001();
        bookRow((RecyclerView) activity.findViewById(R.id.recyclerview_booklist), "1003").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditRecommendActivity.class.getName(), open.getComponent().getClassName());
        EditRecommendActivity editor = Robolectric.buildActivity(EditRecommendActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.edttxt_container)).setText("Read it by the sea.");
        editor.findViewById(R.id.tv_right).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        activity.findViewById(R.id.tv_save).performClick();
        waitFor(() -> activity.isFinishing());
        com.netease.snailread.entity.BLIEntity third = items3001().get(1).getItem();
        assertEquals(1003L, third.getBookId());
        assertEquals("Read it by the sea.", ((com.netease.snailread.entity.BLITextRemark) third.getRemarks().get(0)).getContent());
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
        Intent intent = intent(BookListSetActivity.class).putExtra("key_uuid", "u-ilse-0000000000000000000002002").putExtra("key_follow_type", 0);
        final BookListSetActivity activity = Robolectric.buildActivity(BookListSetActivity.class, intent).setup().get();
        waitFor(() -> activity.followerGroup != null);
        assertEquals(3001L, activity.followerGroup.getItems().get(0).getBookList().getBookListId());
    }
}
