package com.netease.snailread.activity;

import static com.netease.snailread.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs: search books (hot words on open, suggestions while typing, results and history on
 * search) and search users, opened from the intents the app uses, with the back-end stand-in
 * serving; an empty user search shows its message and sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    private BackendStub stub;

    @Before
    public void setUp() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        stub = BackendStub.start();
    }

    @After
    public void tearDown() {
        stub.stop();
        com.netease.net.client.NetClient.getOkHttpClient().connectionPool().evictAll();
    }

    private static boolean hasBook(java.util.List<BookWrapper> books, String bookId) {
        for (BookWrapper w : books) {
            if (w.getBookInfo() != null && bookId.equals(w.getBookInfo().bookId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void searchBooksShowsHotWordsSuggestionsAndResults() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        waitFor(() -> search.hotWords.size() > 0);

        // typed key by key: the first key only ends the screen's setup of the input
        search.searchInput.setText("C");
        search.searchInput.setText("Clockmaker");
        waitFor(() -> hasBook(search.bookList, "1003"));
        assertEquals(View.VISIBLE, search.searchList.getVisibility());

        search.search();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Clockmaker//", AppPreferences.getSearchHistory());
        assertEquals(View.VISIBLE, search.findViewById(R.id.fl_fragment_container).getVisibility());
    }

    @Test
    public void searchUsersListsTheMatchingReader() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)
                .putExtra("search_keywords", "Ilse");
        final SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, intent).setup().get();
        waitFor(() -> search.users.size() > 0);
        assertEquals("u-ilse-0000000000000000000002002", search.users.get(0).getUserInfo().getUuid());
        assertEquals(View.VISIBLE, search.resultList.getVisibility());
    }

    @Test
    public void emptyUserSearchShowsItsMessageAndSendsNothing() {
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)).setup().get();
        search.search();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.activity_search_user_input_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, search.requestId);
    }

    @Test
    public void subjectBooksListsTheBooksOfTheSubject() throws Exception {
        com.netease.snailread.entity.ContentEntry subject = new com.netease.snailread.entity.ContentEntry(
                new org.json.JSONObject("{\"entryId\":401,\"moduleId\":4,\"type\":\"Subject\",\"title\":\"New this week\",\"imageUrl\":\"https://nos.example/cover/1002.png\"}"));
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SubjectBookActivity.start(host, new Intent().putExtra("content_entry", subject));
        final SubjectBookActivity activity = Robolectric.buildActivity(SubjectBookActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> activity.books.size() == 3);
        assertEquals("1001", activity.books.get(0).getBookInfo().bookId);
        assertEquals(View.GONE, activity.reloadLayout.getVisibility());
    }
}
