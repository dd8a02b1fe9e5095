package com.netease.snailread.fragment;

import static com.netease.snailread.TestViews.findRecycler;
import static com.netease.snailread.TestWaits.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.common.AppContext;
import com.netease.snailread.R;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookListDetailActivity;
import com.netease.snailread.activity.BookListManageActivity;
import com.netease.snailread.activity.BookReviewManagerActivity;
import com.netease.snailread.activity.HomeMainActivity;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.activity.ReadLeaderActivity;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs of the fragments that HomeTabsTest and HostedFragmentsTest leave, each opened in its host
 * with the back-end stand-in serving and u-ansel signed in: a book's catalogue (listed, a tap opens
 * the reader at that chapter; a failed load shows the retry view and retry loads it), a book list's
 * cover and item pages, removing a book from the desk, the list manager's own lists, following a
 * reading leader.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentJobsTest {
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
    public void catalogListsTheChaptersAndATapOpensTheReaderThere() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", "1001");
        final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        waitForWithClock(() -> activity.isDetailLoaded());
        activity.findViewById(com.netease.snailread.R.id.tv_catalog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookCatalogFragment catalog = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookCatalogFragment) {
                catalog = (BookCatalogFragment) f;
            }
        }
        assertNotNull(catalog);
        final BookCatalogFragment c = catalog;
        // the screen hands the list its place below the header; the list shows its rows there
        final RecyclerView list = c.catalogRecyclerView;
        waitForWithClock(() -> list.getAdapter() != null && list.getChildCount() > 2);
        assertEquals(View.GONE, c.reloadView.getVisibility());
        // row 0 is the header; row 2 the second chapter, below the tab bar and inside the window
        int[] row = new int[2];
        int[] tabs = new int[2];
        list.getChildAt(2).getLocationInWindow(row);
        activity.findViewById(R.id.tv_catalog).getLocationInWindow(tabs);
        assertTrue(row[1] >= tabs[1] + activity.findViewById(R.id.tv_catalog).getHeight());
        assertTrue(row[1] + list.getChildAt(2).getHeight() <= activity.getWindow().getDecorView().getHeight());
        list.getChildAt(2).performClick();
        waitForWithClock(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadBookNewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("chapterindex", -1));
    }

    /** The first fragment of the class among the activity's fragments. */
    private static <T> T find(android.support.v4.app.FragmentActivity activity, Class<T> c) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        return null;
    }

    /** The texts shown anywhere under the view. */
    private static String texts(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void bookListOpensOnItsCoverAndPagesToItsBooks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListDetailActivity.class)
                .putExtra("key_book_list_wrapper", new BLWrapper(new JSONObject("{\"bookList\":{\"bookListId\":3001,"
                        + "\"name\":\"Books by the sea\",\"itemCount\":2},\"creator\":{\"uuid\":\"u-ansel-000000000000000000002001\",\"nickName\":\"Ansel\"}}")))
                .putExtra("key_is_from_others", false);
        final BookListDetailActivity activity = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
        final android.support.v4.view.ViewPager pager = activity.findViewById(R.id.view_pager_book_list);
        // the cover page and one page for each of the list's two books
        waitForWithClock(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        BookListCoverFragment cover = find(activity, BookListCoverFragment.class);
        assertNotNull(cover);
        assertEquals("Books by the sea", ((android.widget.TextView) cover.getView().findViewById(R.id.tv_book_list_title)).getText().toString());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        final BookListItemFragment page = find(activity, BookListItemFragment.class);
        assertNotNull(page);
        RecyclerView books = page.getView().findViewById(R.id.recycler_view_item);
        books.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        books.layout(0, 0, 480, 1600);
        // page 1 holds the list's first book, 1001
        assertTrue(texts(books), texts(books).contains(stub.store().book("1001").optString("title")));
    }

    static boolean sent(BackendStub stub, String path) {
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains(path)) {
                return true;
            }
        }
        return false;
    }

    /** The first view under v that takes a long press. */
    private static View longClickable(View v) {
        if (v.isLongClickable()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = longClickable(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void longPressOnADeskCoverRemovesTheBookFromTheDesk() throws Exception {
        AppPreferences.setHomeType(2);
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeMainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final BookDeskFragment desk = find(home, BookDeskFragment.class);
        waitForWithClock(() -> desk.bookStates.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View cover = longClickable(desk.coverView);
        assertNotNull(cover);
        cover.performLongClick();
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.findViewById(R.id.btn_remove).performClick();
        waitForWithClock(() -> sent(stub, "/bookshelf/book/del.json") && desk.bookStates.size() == 1);
    }

    @Test
    public void bookListManagerListsTheUsersOwnListsFromTheServer() throws Exception {
        BookListManageActivity activity = Robolectric.buildActivity(BookListManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookListManageActivity.class)).setup().get();
        final BookListManagerFragment manager = find(activity, BookListManagerFragment.class);
        // Ansel's own list 3001 is asked for by his uuid and shown as his group (in place of what the app
        // kept of his lists from before)
        waitForWithClock(() -> manager.pinnedGroup != null && sent(stub, "/booklist/scope.json?uuid=u-ansel-000000000000000000002001")
                && manager.pinnedGroup.getItems().size() == 1);
        assertEquals(1, manager.pinnedGroup.getItems().size());
        assertEquals(3001L, manager.pinnedGroup.getItems().get(0).getBookList().getBookListId());
    }

    private static void proxyAt(String host, String port) {
        for (String scheme : new String[]{"http", "https"}) {
            if (host == null) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            } else {
                System.setProperty(scheme + ".proxyHost", host);
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
    }

    @Test
    public void catalogThatFailedShowsRetryAndRetryLoadsIt() throws Exception {
        // the back end is away (its port refuses) when the book's screen opens
        String host = System.getProperty("https.proxyHost");
        String port = System.getProperty("https.proxyPort");
        stub.stop();
        String savedHost = System.getProperty("https.proxyHost");
        String savedPort = System.getProperty("https.proxyPort");
        proxyAt(host, port);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", "1001");
            final BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
            activity.findViewById(R.id.tv_catalog).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final BookCatalogFragment c = find(activity, BookCatalogFragment.class);
            waitForWithClock(() -> c.reloadView.getVisibility() == View.VISIBLE);
            assertEquals(0, c.catalogAdapter.getItemCount());
            // back again on the same port: a tap on the retry view loads the catalogue
            stub = BackendStub.start(Integer.parseInt(port), true);
            stub.store().signIn(2001);
            c.reloadView.performClick();
            assertEquals(View.GONE, c.reloadView.getVisibility());
            waitForWithClock(() -> c.catalogAdapter.getItemCount() > 1);
            assertEquals(View.GONE, c.reloadView.getVisibility());
        } finally {
            stub.stop();
            proxyAt(savedHost, savedPort);
        }
    }

    @Test
    public void followingAReadLeaderFromTheListSendsTheFollow() throws Exception {
        // Pell stops following the reading leader Ansel, then follows him again from the leaders' list
        stub.store().signIn(2003);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "https://api.example/follow/cancel.json?uuids=u-ansel-000000000000000000002001").openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", new UserInfo(stub.store().user(2003))));
        ReadLeaderActivity activity = Robolectric.buildActivity(ReadLeaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadLeaderActivity.class)).setup().get();
        final ReadLeaderFragment leaders = find(activity, ReadLeaderFragment.class);
        // the list may first come from the app's cache; the server's answer shows Pell not following Ansel
        waitForWithClock(() -> other(leaders, "u-ansel-000000000000000000002001") != null && other(leaders, "u-ansel-000000000000000000002001").getFollowType() == -1);
        com.netease.snailread.entity.UserWrapper other = null;
        for (com.netease.snailread.entity.UserWrapper w : leaders.users) {
            if (w.getFollowType() == -1) {
                other = w;
            }
        }
        assertNotNull(other);
        final String uuid = other.getUser().getUuid();
        // the leader's follow button asks first; choosing "follow" sends it
        leaders.onFollowClick(other);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewWithTag(1).performClick();
        waitForWithClock(() -> sent(stub, "/follow/build.json") && other(leaders, uuid).getFollowType() != -1);
    }

    private static com.netease.snailread.entity.UserWrapper other(ReadLeaderFragment leaders, String uuid) {
        for (com.netease.snailread.entity.UserWrapper w : leaders.users) {
            if (uuid.equals(w.getUser().getUuid())) {
                return w;
            }
        }
        return null;
    }

    @Test
    public void likingAReviewFromTheReviewManagerSendsTheLike() throws Exception {
        // Ilse likes her own review 4002 from her review manager's "mine" tab
        stub.store().signIn(2002);
        UserSession.getInstance().setLoginInfo(new Account("u-ilse-0000000000000000000002002", new UserInfo(stub.store().user(2002))));
        BookReviewManagerActivity activity = Robolectric.buildActivity(BookReviewManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookReviewManagerActivity.class)).setup().get();
        activity.findViewById(R.id.tv_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final BookReviewManagerFragment[] mine = new BookReviewManagerFragment[1];
        waitForWithClock(() -> {
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof BookReviewManagerFragment && ((BookReviewManagerFragment) f).reviews.size() == 1
                        && ((BookReviewManagerFragment) f).reviews.get(0).getReview().getBookReviewId() == 4002L) {
                    mine[0] = (BookReviewManagerFragment) f;
                }
            }
            return mine[0] != null;
        });
        RecyclerView list = findRecycler(mine[0].getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_praise).performClick();
        waitForWithClock(() -> sent(stub, "/like/add.json"));
        for (JSONObject r : stub.store().received("requests")) {
            if (r.optString("url").contains("/like/add.json")) {
                assertEquals("BookReview", r.getJSONObject("params").optString("resourceType"));
                assertEquals("4002", r.getJSONObject("params").optString("resourceId"));
            }
        }
    }
}
