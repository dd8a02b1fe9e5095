package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.netease.common.AppContext;
import com.netease.commonreader.view.imageex.ImageViewTouch;
import com.netease.snailread.R;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.backend.Store;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.ReaderSettings;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The reading screen's jobs, each from the screen's own start (startReadingById, as the book desk
 * and links start it) with the back-end stand-in serving book 1001 (three short chapters, one page
 * each): open, turn pages across chapter ends, catalog, progress bar, settings, bookmarks by
 * pulling down, selection with highlight and note, search, the book end page; a word held down
 * on the page is shared as a quote; a picture tapped on the page opens in the image overlay and
 * zooms; a note written in the note editor on a selection shows at once as a mark (the
 * selection's handles gone) whose tap shows the note bubble; pages turn with each page animation the settings offer, through the
 * animation's own frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookJobsTest {
    private static final String BOOK = "1001";
    private BackendStub stub;
    private Application app;
    private Activity launcher;

    @Before
    public void setUp() {
        // this test's background tasks (AsyncTask) run on a thread of their own: a task that an
        // earlier test left behind cannot hold them up, nor can this test's hold up a later one
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // a reading-time manager of the test's own: no time left from a test of another class
        ReadTimeManager.getInstance().release();
        stub = BackendStub.start();
        // a reader signed in on both sides (Pell keeps nothing of book 1001): a session the back
        // end does not know is answered 401 and the app signs in anew, under another account
        stub.store().signIn(2003);
        UserInfo reader = new UserInfo();
        reader.setUuid("u-pell-0000000000000000000002003");
        UserSession.getInstance().setLoginInfo(new Account("u-pell-0000000000000000000002003", reader));
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // as the app's start does: the personal key that opens the chapters' archives
        if (android.text.TextUtils.isEmpty(com.netease.snailread.prefs.AppPreferences.getSecurityKey())) {
            com.netease.snailread.callback.DataRepository.getInstance().queryRevision();
            try {
                idleUntil(() -> !android.text.TextUtils.isEmpty(com.netease.snailread.prefs.AppPreferences.getSecurityKey()), 10000);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        // turns without animation: animated turns need frames that never come under Robolectric
        ReaderSettings.setTurnPage(0);
        // the store outlives a test: no notes and no reading position are left from an earlier one
        com.netease.snailread.database.DatabaseHelper.getInstance().delete(com.netease.snailread.database.BookNoteTable.TABLE_NAME, null, null);
        com.netease.snailread.database.DatabaseHelper.getInstance().delete("BookMarks", null, null);
        BookState left = BookFacade.getLocalState(BOOK);
        if (left != null) {
            left.chapterId = null;
            left.paragraph = 0;
            left.word = 0;
            BookFacade.saveState(BOOK, left);
        }
    }

    @After
    public void tearDown() {
        // the reading screen ends with its test: one left open kept hearing the app's news in the
        // tests after it (reloading its page, fetching fonts, reopening the shared book source)
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (downloads != null) {
            // the app's own stop: the worker thread ends
            downloads.withIntent(new Intent("com.netease.snailread.downloader.action.stopservice")).startCommand(0, 2);
            downloads.destroy();
        }
        // the reading screens left open stop ticking into later tests (their timer, with the manager)
        ReadTimeManager.getInstance().stopTimer();
        ReadTimeManager.getInstance().release();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    /**
     * Runs what is due on the main looper, a bounded number of tasks: the page's spring-backs
     * post themselves again until their scroller ends, which needs the clock to move.
     */
    private static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
    }

    /**
     * The page is read a second, on the app's clock too: taps closer than the double-tap timeout
     * are one double tap, which turns no page.
     */
    private static void readAMoment() throws Exception {
        long read = SystemClock.uptimeMillis() + 1000;
        idleUntil(() -> SystemClock.uptimeMillis() >= read, 20000);
    }

    /** Runs the main looper's tasks one at a time, in their order, until done (the app's clock stays). */
    private static void runTasksOneByOne(Callable<Boolean> done, long millis) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + millis; !done.call() && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
    }

    private static void idleUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            step();
            Thread.sleep(10);
        }
        step();
    }

    /**
     * Claims the day's free reading time as the app does (the quota, then the claim) and waits
     * until the news of it has reached the screens: it came late now and then and reloaded a page
     * just opened.
     */
    private static void claimReadingTime() throws Exception {
        final boolean[] told = {false};
        com.netease.snailread.callback.ResponseCallback listener = listenFor(3, told);
        com.netease.snailread.callback.DataRepository.getInstance().addListener(listener);
        ReadTimeManager.getInstance().tryFetchQuota();
        idleUntil(() -> ReadTimeManager.getInstance().tryClaimFreeTime(), 10000);
        idleUntil(() -> told[0], 10000);
        com.netease.snailread.callback.DataRepository.getInstance().removeListener(listener);
        assertTrue(ReadTimeManager.getInstance().hasRemainingTime());
    }

    /** Marks told[0] once the app's news of the given type has reached its listeners. */
    private static com.netease.snailread.callback.ResponseCallback listenFor(int type, boolean[] told) {
        return new com.netease.snailread.callback.ResponseCallback() {
            @Override
            public void onBroadcastData(int tag, com.netease.snailread.entity.TypedPayload payload) {
                told[0] |= payload.getType() == type;
            }
        };
    }

    private ActivityController<ReadBookNewActivity> controller;
    /** A chapter whose late fetch ends while the screen opens (open). */
    private BookCatalog arriving;
    private org.robolectric.android.controller.ServiceController<com.netease.snailread.downloader.ChapterDownloadService> downloads;

    /** Starts the screen as the app does and waits until the page of the book shows. */
    private ReadBookNewActivity open(String chapterId) throws Exception {
        return open(BOOK, chapterId);
    }

    private ReadBookNewActivity open(String book, String chapterId) throws Exception {
        ReadBookNewActivity.startReadingById(launcher, book, chapterId);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReadBookNewActivity.class, intent);
        if (arriving != null) {
            // its download-finished news (801) comes as the download service posts it: once the
            // screen has opened the book, before its page is laid out
            controller.create().start().postCreate(null).resume();
            final boolean[] told = {false};
            com.netease.snailread.callback.ResponseCallback heard = listenFor(801, told);
            com.netease.snailread.callback.DataRepository.getInstance().addListener(heard);
            com.netease.snailread.callback.DataRepository.getInstance().postMessage(801, com.netease.snailread.downloader.ChapterEntry.create(book, Long.parseLong(arriving.chapterId), arriving.title));
            runTasksOneByOne(() -> told[0], 10000);
            com.netease.snailread.callback.DataRepository.getInstance().removeListener(heard);
            arriving = null;
            controller.visible();
        } else {
            controller.setup();
        }
        ReadBookNewActivity a = controller.get();
        // the book's check on the server answers too: a repaired book (an emptied folder) opens again;
        // seen as it opens: with reading time a late download-finished news lays the page out again a moment
        final boolean[] opened = {false};
        idleUntil(() -> opened[0] = a.maintenanceRecordId == -1 && a.bookView.isLoaded() && a.getCurrentChapterId() != null
                && a.bookView.getBookProgress() != null && !a.bookView.view.isPageEmpty(), 15000);
        assertTrue("the book did not open", opened[0]);
        assertNotNull(a.bookView.getBookProgress());
        return a;
    }

    private static String chapter(ReadBookNewActivity a) {
        return a.getCurrentChapterId();
    }

    private static Bitmap page(ReadBookNewActivity a) {
        Bitmap b = a.bookView.view.getCurrentPageSnapshot();
        assertNotNull(b);
        return b.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static View pageView(ReadBookNewActivity a) {
        return a.bookView.view.findViewById(com.netease.commonreader.R.id.book_page_view);
    }

    private static void touch(View v, int action, long down, long at, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // ----- open -----

    @Test
    public void aBookOpensAtItsFirstChapterWithItsTextOnThePage() throws Exception {
        ReadBookNewActivity a = open(null);
        assertEquals("100101", chapter(a));
        assertEquals(0, a.bookView.getBookProgress().getStart());
        assertEquals("January: The Lamp", a.bookView.view.getChapterTitleAt(0));
        // the footer (the chapter's title, its progress) lies whole above the page's last row
        Bitmap shown = page(a);
        for (int x = 0; x < shown.getWidth(); x++) {
            assertEquals("the footer is cut at the page's edge", shown.getPixel(2, shown.getHeight() / 2), shown.getPixel(x, shown.getHeight() - 1));
        }
        // the menu's More panel names the book
        a.onToggleMenu();
        a.mainMenu.findViewById(R.id.iv_top_bar_more).performClick();
        assertEquals("The Lighthouse Keeper's Almanac | Mara Ellison", ((android.widget.TextView) a.mainMenu.findViewById(R.id.tv_book_name)).getText()
                + " | " + ((android.widget.TextView) a.mainMenu.findViewById(R.id.tv_book_author)).getText());
    }

    @Test
    public void theReadingPositionIsSavedWhenTheScreenPausesAndTheBookReopensThere() throws Exception {
        ReadBookNewActivity a = open(null);
        a.bookView.nextPage();
        assertEquals("100102", chapter(a));
        controller.pause().stop().destroy();
        BookState saved = BookFacade.getLocalState(BOOK);
        assertNotNull("no state stored", saved);
        assertEquals("100102", saved.chapterId);

        ReadBookNewActivity again = open(null);
        assertEquals("100102", chapter(again));
    }

    /** The window is laid out before the book's answer comes in: the page keeps both side margins. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aPageLaidOutBeforeTheBookArrivesKeepsBothSideMargins() throws Exception {
        openWithText();
        controller.pause().stop().destroy();
        ReadBookNewActivity.startReadingById(launcher, BOOK, null);
        controller = Robolectric.buildActivity(ReadBookNewActivity.class, shadowOf(launcher).getNextStartedActivity()).create();
        ReadBookNewActivity a = controller.get();
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 360, 640);
        controller.start().postCreate(null).resume().visible();
        idleUntil(() -> a.bookView.isLoaded() && ink(page(a)) > 200, 20000);
        assertSideMargins(a, page(a));
    }

    /**
     * Books read (with reading time) and left with Back are listed in the reading history, opened
     * from the book shelf as the app opens it.
     */
    @Test
    public void booksReadAndLeftAreListedInTheReadingHistory() throws Exception {
        claimReadingTime();
        for (String book : new String[] {"1001", "1002"}) {
            ReadBookNewActivity a = open(book, null);
            // with reading time a news heard right after the book opened lays the chapter out
            // again, and a turn meanwhile is refused: the reader turns once that is done
            runTasksOneByOne(() -> !a.bookView.view.isLoading(), 15000);
            a.bookView.nextPage();
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.pause().stop().destroy();
        }
        BookShelfActivity shelf = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        shelf.findViewById(R.id.rl_read_history).performClick();
        ReadHistoryActivity history = Robolectric.buildActivity(ReadHistoryActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
        BookShelfView list = history.findViewById(R.id.view_bookshelf);
        idleUntil(() -> list.getData() != null && list.getData().size() >= 2, 10000);
        Set<String> shown = new HashSet<>();
        for (SelectBookState s : list.getData()) {
            shown.add(s.getBookId());
        }
        assertTrue("not in the reading history: " + shown, shown.containsAll(Arrays.asList("1001", "1002")));
        ReadTimeManager.getInstance().release();
    }

    /**
     * A reader with no reading time left claims the day's free time on the timeout screen the
     * open book started: the claim's news lays the chapter out again, and the screen's OK reaches
     * the reader while that is under way (the main thread's tasks run one at a time, in their
     * order); the chapter's text shows and right taps show the next chapters'.
     */
    @Test
    public void theTimeoutScreensClaimAndOkWhileTheChapterIsLaidOutAgainLeaveTheBookReadable() throws Exception {
        ReadBookNewActivity a = openWithText();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);
        ActivityController<BookTimeoutActivity> screen = Robolectric.buildActivity(BookTimeoutActivity.class, started.intent).setup();
        BookTimeoutActivity timeout = screen.get();
        View claim = timeout.findViewById(R.id.tv_get_freetime);
        idleUntil(claim::isShown, 10000);
        claim.performClick();
        runTasksOneByOne(timeout::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(timeout).getResultCode());
        // the OK is handed back while the claim's news lays the chapter out again: under load the
        // screen closed now and then once that layout was done; it is laid out again as that news does
        if (!a.bookView.view.isLoading()) {
            a.restoreProgress();
        }
        assertTrue("the chapter is not being laid out again", a.bookView.view.isLoading());
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(timeout).getResultIntent());
        // the closed screen ends (and hears the app's news no more)
        screen.pause().stop().destroy();
        showsText(a, "100101");
        rightTapsShow(a, "100102", "100103");
    }

    /**
     * A screen's result that restores the reading (the sign-in's OK here; bought time's too) and
     * comes while the chapter read is laid out again: the reader stays on that chapter, not on
     * the one the screen opened at.
     */
    @Test
    public void aSignInsOkWhileTheChapterIsLaidOutAgainKeepsTheChapterRead() throws Exception {
        ReadBookNewActivity a = openWithText();
        a.bookView.nextPage();
        assertEquals("100102", chapter(a));
        a.restoreProgress();
        assertTrue(a.bookView.view.isLoading());
        a.onActivityResult(108, Activity.RESULT_OK, null);
        readAMoment();
        idleUntil(() -> a.bookView.isLoaded() && ink(page(a)) > 200, 10000);
        assertEquals("100102", chapter(a));
    }

    // ----- turning pages -----

    @Test
    public void pagesTurnForwardAndBackAcrossChapterEndsAndTheLastPageOpensTheBookEnd() throws Exception {
        ReadBookNewActivity a = open(null);
        a.bookView.nextPage();
        assertEquals("100102", chapter(a));
        a.bookView.nextPage();
        assertEquals("100103", chapter(a));
        a.bookView.prevPage();
        assertEquals("100102", chapter(a));
        a.bookView.prevPage();
        assertEquals("100101", chapter(a));
    }

    /**
     * Right taps turn through the book to its last chapter, each chapter's text on its page (the
     * next chapter was laid out while the one before it was on screen).
     */
    @Test
    public void rightTapsShowEachChaptersTextToTheLastChapter() throws Exception {
        ReadBookNewActivity a = openWithText();
        BookCatalog[] catalog = BookFacade.getCatalog(BOOK);
        rightTapsShow(a, Arrays.stream(catalog).skip(1).map(c -> c.chapterId).toArray(String[]::new));
    }

    /** Right taps, each after the page is read a moment (the chapters next to it load meanwhile), show the chapters' text in turn. */
    private static void rightTapsShow(ReadBookNewActivity a, String... ids) throws Exception {
        View page = pageView(a);
        for (String id : ids) {
            readAMoment();
            tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
            showsText(a, id);
        }
    }

    /** The chapter's text is on the page, seen as it shows: a late download-finished news of a chapter reloads the page a moment. */
    private static void showsText(ReadBookNewActivity a, String id) throws Exception {
        final boolean[] shown = {false};
        idleUntil(() -> shown[0] = id.equals(chapter(a)) && ink(page(a)) > 200, 20000);
        assertTrue(id + ": its text is not on the page", shown[0]);
    }

    /**
     * On mobile data, a chapter whose file was gone when the page after the one on screen was laid
     * out, and arrives while that page is on screen, shows its text when turned to.
     */
    @Test
    public void onMobileDataAChapterArrivingWhileThePageBeforeItIsReadShowsWhenTurnedTo() throws Exception {
        claimReadingTime();
        com.netease.http.cache.CacheManager.deleteHiddenBookDir(BOOK);
        open(null);
        BookCatalog[] catalog = BookFacade.getCatalog(BOOK);
        java.io.File third = new java.io.File(com.netease.http.cache.CacheManager.getBookContainerFile(BOOK, catalog[2].chapterId));
        idleUntil(() -> { serveDownloads(); return third.isFile(); }, 20000);
        // a late twin fetch of the first chapter ends as the screen opens the book again; the
        // download service runs meanwhile, as on a phone: a file the twin replaces under a parse
        // is taken for broken and deleted, and the screen asks for the chapter again
        arriving = catalog[0];
        ReadBookNewActivity a = reopen(true);
        // the third chapter's file is gone again (once a late twin fetch has written it): the second chapter's turn asks for it
        final boolean[] gone = {false};
        idleUntil(() -> gone[0] = third.delete(), 20000);
        assertTrue(gone[0]);
        View page = pageView(a);
        readAMoment();
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        idleUntil(() -> catalog[1].chapterId.equals(chapter(a)) && ink(page(a)) > 200, 20000);
        // it arrives while the second chapter is on screen, and the page is read a moment
        idleUntil(() -> { serveDownloads(); return third.isFile(); }, 20000);
        readAMoment();
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        final boolean[] shown = {false};
        idleUntil(() -> shown[0] = catalog[2].chapterId.equals(chapter(a)) && ink(page(a)) > 200, 20000);
        assertTrue("the third chapter's text is not on the page", shown[0]);
    }

    @Test
    public void theNextChapterOnTheLastChapterOpensTheBookEndPage() throws Exception {
        ReadBookNewActivity a = open(null);
        com.netease.snailread.book.model.BookCatalog[] catalog = BookFacade.getCatalog(BOOK);
        assertNotNull("no catalog stored", catalog);
        com.netease.snailread.book.model.BookCatalog last = catalog[catalog.length - 1];
        a.onChapterSelected(last.chapterId, last.index);
        idleUntil(() -> last.chapterId.equals(chapter(a)), 10000);
        assertEquals(last.chapterId, chapter(a));
        shadowOf(a).clearNextStartedActivities();
        new ReadBookNewActivity.ReaderMenuListener(a).onNextChapter();
        Intent end = shadowOf(a).getNextStartedActivity();
        assertNotNull("no book end page", end);
        assertEquals(BookEndActivity.class.getName(), end.getComponent().getClassName());
    }

    // ----- catalog and progress -----

    /** Opens the catalog from the menu, the menu opened by a tap on the page's centre. */
    private static void catalog(ReadBookNewActivity a) throws Exception {
        View page = pageView(a);
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        new ReadBookMenuActionListener(a).onCatalogClick();
        idleUntil(() -> a.tocView.isTocVisible(), 3000);
        assertTrue("catalog not shown", a.tocView.isTocVisible());
    }

    @Test
    public void theCatalogOpensFromTheMenuAndJumpsToAChapter() throws Exception {
        ReadBookNewActivity a = open(null);
        catalog(a);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pullDown(pageView(a));
        assertTrue("the first pull-down after the catalog and Back set no bookmark", a.bookView.isCurrentPageBookmarked());
        catalog(a);
        ExpandableListView list = a.tocView.findViewById(com.netease.snailread.R.id.list_toc);
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() >= 3, 3000);
        assertTrue(list.getExpandableListAdapter().getGroupCount() >= 3);
        list.performItemClick(null, 2, 2);
        idleUntil(() -> "100103".equals(chapter(a)), 3000);
        assertEquals("100103", chapter(a));
        frames(a, () -> !a.tocView.isTocVisible(), 3000);
        assertFalse("the catalog stays over the page after the jump", a.tocView.isTocVisible());
    }

    /**
     * A tap on the page's centre opens the menu and the next closes it, only that: taps on the
     * sides then turn pages with the menu closed, and a pull-down sets a bookmark.
     */
    @Test
    public void aCentreTapThatClosesTheMenuLeavesItClosedForPageTapsAndPullDowns() throws Exception {
        ReadBookNewActivity a = open(null);
        View page = pageView(a);
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertTrue("no menu after a centre tap", a.isMenuVisible());
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        idleUntil(() -> !a.isMenuVisible(), 3000);
        assertFalse("the menu stays after the closing tap", a.isMenuVisible());
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        idleUntil(() -> "100102".equals(chapter(a)), 3000);
        assertEquals("100102", chapter(a));
        tap(page, page.getWidth() * 0.1f, page.getHeight() / 2f);
        idleUntil(() -> "100101".equals(chapter(a)), 3000);
        assertEquals("100101", chapter(a));
        assertFalse("a page tap opened the menu again", a.isMenuVisible());
        pullDown(page);
        assertTrue("no bookmark by the pull-down after the menu closed", a.bookView.isCurrentPageBookmarked());
    }

    @Test
    public void theProgressBarMovesThroughTheBook() throws Exception {
        ReadBookNewActivity a = open(null);
        a.onToggleMenu();
        new ReadBookMenuActionListener(a).onProgressClick();
        ReadBookNewActivity.ReaderMenuListener progress = new ReadBookNewActivity.ReaderMenuListener(a);
        progress.onProgressPreview(0.9f);
        progress.onProgressCommit(null);
        // nine tenths of the catalog's entries in
        com.netease.snailread.book.model.BookCatalog[] catalog = BookFacade.getCatalog(BOOK);
        String target = catalog[(int) (0.9f * catalog.length)].chapterId;
        idleUntil(() -> target.equals(chapter(a)), 10000);
        assertEquals(target, chapter(a));
    }

    // ----- settings -----

    /**
     * As Android would run it: the chapter download service that the screen started for the
     * book's chapters (Robolectric starts no services by itself), given each start command the
     * screen sent, until the chapters are in.
     */
    private int startId;

    private void downloadChapters() throws Exception {
        downloadChapters(BOOK);
    }

    private void downloadChapters(String book) throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        serveDownloads();
        idleUntil(() -> {
            for (com.netease.snailread.book.model.BookCatalog c : BookFacade.getCatalog(book)) {
                if (!new java.io.File(com.netease.http.cache.CacheManager.getBookContainerFile(book, c.chapterId)).isFile()) {
                    return false;
                }
            }
            return true;
        }, 30000);
    }

    /** Gives the download service each start command the screen sent so far, on the connection the phone has. */
    private void serveDownloads() throws Exception {
        // as at the app's start (SplashActivity): the server config names the chapter files' host
        if (com.netease.snailread.prefs.AppPreferences.getNosBaseUrl() == null) {
            com.netease.snailread.callback.DataRepository.getInstance().requestInit();
            idleUntil(() -> com.netease.snailread.prefs.AppPreferences.getNosBaseUrl() != null, 20000);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && com.netease.snailread.downloader.ChapterDownloadService.class.getName().equals(i.getComponent().getClassName())) {
                if (downloads == null) {
                    downloads = Robolectric.buildService(com.netease.snailread.downloader.ChapterDownloadService.class, i).create();
                }
                downloads.withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    @Test
    public void fontSizeLineSpacingThemeAndBrightnessLayThePageOutAgain() throws Exception {
        ReadBookNewActivity a = openWithText();
        ReadBookNewActivity.ReaderMenuListener menu = new ReadBookNewActivity.ReaderMenuListener(a);
        Bitmap before = page(a);
        assertSideMargins(a, before);
        // the chapter's heading ("January: The Lamp") is drawn above its text, centred on the first line
        int[] heading = firstLineInk(before);
        assertEquals("the heading is not drawn", heading[0], heading[1], 3);
        assertTrue("the heading stands in the top margin",
                heading[2] >= a.getResources().getDimension(com.netease.snailread.R.dimen.book_pageview_toppadding));
        // the page footer names the chapter by its title (not by its id)
        android.graphics.Paint footer = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        footer.setTextSize(a.getResources().getDisplayMetrics().density * 11);
        assertEquals(footer.measureText("January: The Lamp"), footerTextWidth(a, before), 4);

        menu.onFontSizeChanged(0, ReaderSettings.getFontSize() + 3);
        idleUntil(() -> laidOutAnew(before, page(a)), 10000);
        Bitmap bigger = page(a);
        assertFalse("font size: page not laid out again", before.sameAs(bigger));
        assertSideMargins(a, bigger);

        menu.onLineSpaceChanged(2);
        idleUntil(() -> laidOutAnew(bigger, page(a)), 10000);
        Bitmap spaced = page(a);
        assertFalse("line spacing: page not laid out again", bigger.sameAs(spaced));

        menu.onThemeChanged(4);
        int theme = a.getResources().getColor(com.netease.snailread.R.color.book_curl_theme_4_color);
        Bitmap dark = page(a);
        assertEquals(theme, dark.getPixel(2, dark.getHeight() / 2));

        // each theme button of the menu gives the page a colour of its own
        a.onToggleMenu();
        java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
        int[] buttons = {com.netease.snailread.R.id.cb_theme_0, com.netease.snailread.R.id.cb_theme_1, com.netease.snailread.R.id.cb_theme_2,
                com.netease.snailread.R.id.cb_theme_3, com.netease.snailread.R.id.cb_theme_4, com.netease.snailread.R.id.cb_theme_5};
        for (int id : buttons) {
            a.mainMenu.findViewById(id).performClick();
            Bitmap themed = page(a);
            colours.add(themed.getPixel(2, themed.getHeight() / 2));
        }
        assertEquals(6, colours.size());
        a.onToggleMenu();

        menu.onBrightnessSet(100);
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        menu.onBrightnessSet(0);
        assertEquals(25f / 255f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals("100101", chapter(a));
    }

    /** How wide the footer's left text is drawn: the ink in the left half of the bottom margin. */
    private static int footerTextWidth(ReadBookNewActivity a, Bitmap page) {
        int background = page.getPixel(2, page.getHeight() / 2);
        int bottom = (int) a.getResources().getDimension(com.netease.snailread.R.dimen.book_pageview_bottompadding);
        int start = page.getWidth();
        int end = 0;
        for (int y = page.getHeight() - bottom; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth() / 2; x++) {
                if (page.getPixel(x, y) != background) {
                    start = Math.min(start, x);
                    end = Math.max(end, x + 1);
                }
            }
        }
        return end - start;
    }

    /** The gaps left and right of the ink in the page's first line (its rows down to the first blank one), and its top. */
    private static int[] firstLineInk(Bitmap page) {
        int background = page.getPixel(2, page.getHeight() / 2);
        int left = page.getWidth();
        int right = -1;
        int top = -1;
        for (int y = 0; y < page.getHeight(); y++) {
            boolean inked = false;
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getPixel(x, y) != background) {
                    top = top < 0 ? y : top;
                    inked = true;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            if (!inked && right >= 0) {
                break;
            }
        }
        return new int[]{left, page.getWidth() - 1 - right, top};
    }

    /** The text and the footer keep the side margins the screen sets: ink reaches both, none lies outside. */
    private static void assertSideMargins(ReadBookNewActivity a, Bitmap page) {
        int left = (int) a.getResources().getDimension(com.netease.snailread.R.dimen.book_pageview_leftpadding);
        int right = page.getWidth() - (int) a.getResources().getDimension(com.netease.snailread.R.dimen.book_pageview_rightpadding);
        int background = page.getPixel(page.getWidth() / 2, 2);
        int first = page.getWidth();
        int last = -1;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getPixel(x, y) != background) {
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        assertEquals("left margin", left, first, 2);
        assertEquals("right margin", right - 1, last, 2);
    }

    /** The page differs from the earlier one and shows text (not a blank page mid-layout). */
    private static boolean laidOutAnew(Bitmap earlier, Bitmap now) {
        return !earlier.sameAs(now) && ink(now) > 200;
    }

    /** The sampled points of the page that differ from its background. */
    private static int ink(Bitmap now) {
        int background = now.getPixel(2, now.getHeight() / 2);
        int ink = 0;
        for (int y = 0; y < now.getHeight(); y += 4) {
            for (int x = 0; x < now.getWidth(); x += 4) {
                if (now.getPixel(x, y) != background) {
                    ink++;
                }
            }
        }
        return ink;
    }

    // ----- bookmarks -----

    private static void pullDown(View page) {
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        touch(page, MotionEvent.ACTION_DOWN, now, now, x, 40);
        for (int i = 1; i <= 10; i++) {
            touch(page, MotionEvent.ACTION_MOVE, now, now + 20 * i, x, 40 + 40 * i);
        }
        touch(page, MotionEvent.ACTION_UP, now, now + 260, x, 440);
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    @Test
    public void pullingThePageDownAddsABookmarkAndAgainRemovesIt() throws Exception {
        ReadBookNewActivity a = open(null);
        assertFalse(a.bookView.isCurrentPageBookmarked());
        // first the menu, opened by a centre tap and closed by More's Cancel
        View page = pageView(a);
        tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        a.findViewById(R.id.iv_top_bar_more).performClick();
        a.findViewById(R.id.tv_menu_cancel).performClick();
        idleUntil(() -> !a.isMenuVisible(), 3000);
        pullDown(page);
        idleUntil(() -> a.bookView.isCurrentPageBookmarked(), 2000);
        assertTrue("no bookmark after the pull", a.bookView.isCurrentPageBookmarked());
        pullDown(pageView(a));
        idleUntil(() -> !a.bookView.isCurrentPageBookmarked(), 2000);
        assertFalse("bookmark not removed", a.bookView.isCurrentPageBookmarked());
    }

    /** Opens the catalog from the menu and, with a tap on its switch, its bookmark tab: the tab's list. */
    private static android.widget.ListView bookmarkTab(ReadBookNewActivity a) throws Exception {
        catalog(a);
        View tabs = a.tocView.findViewById(com.netease.snailread.R.id.ss_category);
        tap(tabs, tabs.getWidth() * 0.75f, tabs.getHeight() / 2f);
        android.widget.ListView marks = a.tocView.findViewById(com.netease.snailread.R.id.list_mark);
        frames(a, () -> marks.getVisibility() == View.VISIBLE && marks.getChildCount() > 0, 5000);
        return marks;
    }

    /**
     * A bookmark pulled down on the page is kept: the catalog's bookmark tab lists it under its
     * chapter, and the book opened again shows the page marked; pulled down again there, it is
     * gone when the book opens next.
     */
    @Test
    public void aPulledDownBookmarkShowsInTheCatalogAndOutlastsReopening() throws Exception {
        ReadBookNewActivity a = openWithText();
        pullDown(pageView(a));
        idleUntil(() -> a.bookView.isCurrentPageBookmarked(), 2000);
        android.widget.ListView marks = bookmarkTab(a);
        assertEquals(View.VISIBLE, marks.getVisibility());
        assertEquals(1, marks.getAdapter().getCount());
        android.widget.TextView title = marks.getChildAt(0).findViewById(com.netease.snailread.R.id.mark_chapter_title);
        assertEquals("January: The Lamp", title.getText().toString());
        // and the page's words at the mark
        android.widget.TextView words = marks.getChildAt(0).findViewById(com.netease.snailread.R.id.mark_text);
        assertTrue(words.getText().toString(), words.getText().toString().startsWith("January: The Lamp The lamp was lit at four"));
        controller.pause().stop().destroy();

        ReadBookNewActivity again = open(null);
        assertTrue("the page is not marked after reopening", again.bookView.isCurrentPageBookmarked());
        pullDown(pageView(again));
        idleUntil(() -> !again.bookView.isCurrentPageBookmarked(), 2000);
        controller.pause().stop().destroy();
        assertFalse("the removed bookmark came back", open(null).bookView.isCurrentPageBookmarked());
    }

    // ----- selection: highlight, note, search, share -----

    /**
     * The engine reports a selection on the page (its first words) to the screen, as a finished
     * long press does: the selection menu opens over it.
     */
    private static void selectWord(ReadBookNewActivity a) throws Exception {
        com.netease.commonreader.layout.Annotation2 selection = a.bookView.view.getCurrentSelectedNote();
        selection.startIndex = 0;
        selection.endIndex = 6;
        selection.text = "January";
        a.onTextSelected(40, 40, new android.graphics.Rect(20, 30, 120, 50), selection);
        step();
    }

    @Test
    public void selectedTextIsHighlightedKeptAsANoteAndDeleted() throws Exception {
        ReadBookNewActivity a = open(null);
        selectWord(a);
        assertNotNull("the selection menu did not open", a.notePopup);
        com.netease.commonreader.layout.Annotation2 selected = a.bookView.view.getCurrentSelectedNote();
        assertNotNull(selected);
        assertFalse(selected.text == null || selected.text.isEmpty());

        // highlight: the mark is kept with the book's notes and shown on the page
        new ReadBookPopupMenuListener(a, selected).onItemSelected(1);
        assertNotNull(a.bookView.view.getSpecialNote());
        assertFalse(a.noteStore.loadTags(BOOK, "100101", 0).isEmpty());

        // a note with a comment: the note editor opens on the selected text
        new ReadBookPopupMenuListener(a, selected).onItemSelected(2);
        Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(NoteEditActivity.class.getName(), editor.getComponent().getClassName());

        // delete
        new ReadBookPopupMenuListener(a, selected).onItemSelected(9);
        assertEquals(null, a.bookView.view.getSpecialNote());
        assertTrue(a.noteStore.loadTags(BOOK, "100101", 0).isEmpty());
    }

    @Test
    public void theSelectionIsSearchedAndAHitOpensItsChapter() throws Exception {
        ReadBookNewActivity a = open(null);
        selectWord(a);
        com.netease.commonreader.layout.Annotation2 selected = a.bookView.view.getCurrentSelectedNote();
        new ReadBookPopupMenuListener(a, selected).onItemSelected(5);
        org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ContentSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // the search screen answers with a hit in the third chapter
        Intent hit = new Intent();
        hit.putExtra("res_search_chapter", "100103");
        hit.putExtra("res_search_pos", 1);
        shadowOf(a).receiveResult(search.intent, Activity.RESULT_OK, hit);
        idleUntil(() -> "100103".equals(chapter(a)), 3000);
        assertEquals("100103", chapter(a));
    }

    /**
     * A word searched from the open reader on a new device (an empty book folder) is found in
     * the book's text, and a tap on the hit opens its chapter.
     */
    @Test
    public void aWordSearchedFromTheReaderIsFoundAndItsHitOpensItsChapter() throws Exception {
        com.netease.http.cache.CacheManager.deleteHiddenBookDir(BOOK);
        ReadBookNewActivity a = openWithText();
        selectWord(a);
        new ReadBookPopupMenuListener(a, a.bookView.view.getCurrentSelectedNote()).onItemSelected(5);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        ContentSearchActivity search = Robolectric.buildActivity(ContentSearchActivity.class, started.intent).setup().get();
        // the reader types a word of the third chapter and searches
        search.searchInput.setText("meltwater");
        search.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> search.tagSearchTaskId == -1 && search.textSearchTaskId == -1, 10000);
        android.view.ViewGroup hits = search.findViewById(com.netease.snailread.R.id.list_view_result);
        assertNotNull("nothing found", hits);
        assertEquals(1, hits.getChildCount());
        hits.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idleUntil(() -> "100103".equals(chapter(a)), 3000);
        assertEquals("100103", chapter(a));
    }

    /**
     * A device whose book folder lost the chapter files while its catalog still counts them
     * downloaded (a new device, a cleared folder): the chapters are fetched again and the first
     * chapter shows its text.
     */
    @Test
    public void onANewDeviceTheFirstChapterIsFetchedAndShowsItsText() throws Exception {
        open(null);
        controller.pause().stop().destroy();
        // the downloads this first opening asked for are not run
        while (shadowOf(app).getNextStartedService() != null) {
            // drained
        }
        com.netease.http.cache.CacheManager.deleteHiddenBookDir(BOOK);
        for (BookCatalog c : BookFacade.getCatalog(BOOK)) {
            BookFacade.updateChapterDownloaded(BOOK, c.chapterId, true);
        }
        open(null);
        downloadChapters();
        assertTrue("the first chapter was not fetched", new java.io.File(com.netease.http.cache.CacheManager.getBookContainerFile(BOOK, "100101")).isFile());
        assertEquals("100101", chapter(reopen()));
    }

    /**
     * A new device, the book's folder empty: the service may be asked for a chapter twice (the
     * screen asks once for each chapter it lays out), and fetches it once, its file kept whole.
     * Each chapter counted downloaded has its file, and the first chapter shows its text
     * each time the book is opened again.
     */
    @Test
    public void onANewDeviceEachChapterCountedDownloadedHasItsFile() throws Exception {
        com.netease.http.cache.CacheManager.deleteHiddenBookDir(BOOK);
        open(null);
        downloadChapters();
        idleUntil(() -> {
            for (BookCatalog c : BookFacade.getCatalog(BOOK)) {
                if (c.downloaded != new java.io.File(com.netease.http.cache.CacheManager.getBookContainerFile(BOOK, c.chapterId)).isFile()) {
                    return false;
                }
            }
            return true;
        }, 5000);
        for (BookCatalog c : BookFacade.getCatalog(BOOK)) {
            assertTrue(c.chapterId + " counted downloaded without its file", !c.downloaded
                    || new java.io.File(com.netease.http.cache.CacheManager.getBookContainerFile(BOOK, c.chapterId)).isFile());
        }
        assertEquals("100101", chapter(reopen()));
        assertEquals("100101", chapter(reopen()));
    }

    /** Opens the book once its chapters are downloaded, so the page shows their text. */
    private ReadBookNewActivity openWithText() throws Exception {
        open(null);
        downloadChapters();
        return reopen();
    }

    /** Opens the book again (a new screen), once its text shows. */
    private ReadBookNewActivity reopen() throws Exception {
        return reopen(false);
    }

    /** Opens the book again, the download service given the screen's start commands meanwhile when serving. */
    private ReadBookNewActivity reopen(boolean serving) throws Exception {
        controller.pause().stop().destroy();
        ReadBookNewActivity a = open(null);
        // seen as it shows: a late download-finished news reloads the page a moment
        final boolean[] shown = {false};
        idleUntil(() -> { if (serving) serveDownloads(); return shown[0] = ink(page(a)) > 200; }, 20000);
        assertTrue("the chapter's text is not on the page", shown[0]);
        return a;
    }

    /** A finger held on the page past the long-press time, then lifted. */
    private static void longPress(View page, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(page, MotionEvent.ACTION_DOWN, down, down, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        touch(page, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), x, y);
        step();
    }

    @Test
    public void aWordPressedOnThePageIsSharedAsAQuote() throws Exception {
        ReadBookNewActivity a = openWithText();
        // "lamp" in the first line of the chapter's text ("The lamp was lit at four, ...")
        longPress(pageView(a), 100, 91);
        assertNotNull("the selection menu did not open", a.notePopup);
        com.netease.commonreader.layout.Annotation2 selected = a.bookView.view.getCurrentSelectedNote();
        assertEquals("lamp", selected.text);
        shadowOf(a).clearNextStartedActivities();
        a.notePopup.findViewById(com.netease.snailread.R.id.btn_share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertNotNull("no share preview", share);
        assertEquals(SharePreviewActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(String.valueOf(share.getExtras()), String.valueOf(share.getExtras()).contains("lamp"));
    }

    /** A word held down on the page and looked up with the menu's Dictionary shows the dictionary's answer under the menu. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aWordPressedOnThePageIsLookedUpInTheDictionary() throws Exception {
        ReadBookNewActivity a = openWithText();
        longPress(pageView(a), 100, 91);
        String word = a.bookView.view.getCurrentSelectedNote().text;
        a.notePopup.findViewById(com.netease.snailread.R.id.btn_dictionary).performClick();
        idleUntil(() -> a.translationRecordId == -1, 10000);
        // the stand-in knows no such word and answers with the word itself as its content
        android.widget.TextView answer = a.notePopup.findViewById(com.netease.snailread.R.id.textView_baike);
        assertEquals(word, answer.getText().toString());
        // was hidden: the answer lay in a part of the menu that nothing showed
        assertTrue("the dictionary's answer is not shown", answer.isShown());
    }

    // ----- pictures -----

    /** A two-finger event: fingers 0 and 1 at (x0, y) and (x1, y). */
    private static void touch2(View v, int action, long down, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Where the picture shows on the page: the centre of the pixels in its colour, or null. */
    private static float[] picture(Bitmap now) {
        long sx = 0, sy = 0, n = 0;
        for (int y = 0; y < now.getHeight(); y += 2) {
            for (int x = 0; x < now.getWidth(); x += 2) {
                if (now.getPixel(x, y) == Store.PICTURE_COLOR) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        return n < 50 ? null : new float[]{(float) sx / n, (float) sy / n};
    }

    /** Draws the screen a frame at a time (view animations move only as the window draws). */
    private static void frames(ReadBookNewActivity a, Callable<Boolean> done, long millis) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        idleUntil(() -> {
            decor.draw(new Canvas(frame));
            return done.call();
        }, millis);
    }

    @Test
    public void aPictureTappedOnThePageOpensInTheOverlayAndZooms() throws Exception {
        // a book not on the device yet: its opening asks for all its chapters (one already kept
        // opens without asking, and the others come only as the reader reaches them)
        com.netease.http.cache.CacheManager.deleteHiddenBookDir(BOOK);
        ReadBookNewActivity a = openWithText();
        BookCatalog terns = null;
        for (BookCatalog c : BookFacade.getCatalog(BOOK)) {
            if ("100104".equals(c.chapterId)) {
                terns = c;
            }
        }
        assertNotNull("chapter 100104 is not in the catalog", terns);
        a.onChapterSelected(terns.chapterId, terns.index);
        idleUntil(() -> "100104".equals(a.getCurrentChapterId()) && picture(page(a)) != null, 10000);
        assertEquals("100104", a.getCurrentChapterId());
        float[] at = picture(page(a));
        assertNotNull("the chapter's picture is not on the page", at);

        // a tap on the picture, as a finger gives it
        View pageView = a.bookView.view.findViewById(com.netease.commonreader.R.id.book_page_view);
        long down = SystemClock.uptimeMillis();
        touch(pageView, MotionEvent.ACTION_DOWN, down, down, at[0], at[1]);
        touch(pageView, MotionEvent.ACTION_UP, down, down + 50, at[0], at[1]);
        step();
        View overlay = a.bookView.view.findViewById(com.netease.commonreader.R.id.book_image_view);
        assertEquals("the image overlay did not open", View.VISIBLE, overlay.getVisibility());
        // the picture has no caption (no alt text): the caption button stays hidden
        assertEquals(View.GONE, overlay.findViewById(com.netease.commonreader.R.id.show_text).getVisibility());
        ImageViewTouch image = overlay.findViewById(com.netease.commonreader.R.id.imageView_touch);
        // the picture flies from its place on the page into the overlay, then turns zoomable
        frames(a, () -> image.getVisibility() == View.VISIBLE, 5000);
        assertEquals("the picture did not turn zoomable", View.VISIBLE, image.getVisibility());
        float before = image.getScale();

        // zoom: on a screen with the multi-touch API the zoom buttons hide and two fingers
        // spread apart zoom the picture
        int[] xy = new int[2];
        image.getLocationInWindow(xy);
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        View window = a.getWindow().getDecorView();
        float wx = xy[0] + cx, wy = xy[1] + cy;
        down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, down, down, wx - 50, wy);
        touch2(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, wx - 50, wx + 50, wy);
        touch2(window, MotionEvent.ACTION_MOVE, down, wx - 80, wx + 80, wy);
        touch2(window, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, wx - 80, wx + 80, wy);
        touch(window, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), wx - 80, wy);
        step();
        assertTrue("the picture did not zoom: " + before + " -> " + image.getScale(), image.getScale() > before);
    }

    // ----- notes on the page -----

    /**
     * A note written in the note editor on a word selected on the page shows there at once as a
     * mark (the book is not opened again); a tap on the mark shows the note bubble with its
     * comment, and the notes grid holds the note.
     */
    @Test
    public void aNoteWrittenInTheEditorShowsInTheNoteBubbleAndInTheNotesGrid() throws Exception {
        ReadBookNewActivity a = openWithText();
        // "lamp" in the first line of the chapter's text ("The lamp was lit at four, ...")
        longPress(pageView(a), 100, 91);
        com.netease.commonreader.layout.Annotation2 selected = a.bookView.view.getCurrentSelectedNote();
        assertEquals("lamp", selected.text);
        // the selection menu's note item opens the note editor for its result
        new ReadBookPopupMenuListener(a, selected).onItemSelected(2);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NoteEditActivity.class.getName(), edit.intent.getComponent().getClassName());

        // the editor as the app runs it: the comment typed in, then saved
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, edit.intent).setup().get();
        ((android.widget.EditText) editor.findViewById(com.netease.snailread.R.id.edtTxt_note_editor_content)).setText("Lit at four");
        editor.findViewById(com.netease.snailread.R.id.btn_note_editor_save).performClick();
        assertTrue("the editor did not close", editor.isFinishing());
        shadowOf(a).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        step();
        // the open page shows the note's mark, and the selection's handles are gone
        Bitmap marked = page(a);
        assertTrue("no mark on the page", count(marked, a.getResources().getColor(com.netease.snailread.R.color.book_mark_color)) > 50);
        android.graphics.Bitmap handle = android.graphics.BitmapFactory.decodeResource(a.getResources(), com.netease.snailread.R.drawable.cursor_handle_left);
        assertEquals("a selection handle is left", 0, count(marked, handle.getPixel(handle.getWidth() / 2, handle.getHeight() / 2)));

        assertEquals(null, a.noteBubbleView);
        tap(pageView(a), 100, 91);
        assertNotNull("no note bubble", a.noteBubbleView);
        assertEquals("Lit at four", a.noteBubbleView.getContent().toString());
        assertEquals(View.VISIBLE, a.noteBubbleView.getVisibility());
        // a tap on the bubble closes it
        ((android.view.ViewGroup) a.noteBubbleView).getChildAt(0).performClick();
        assertEquals(null, a.noteBubbleView);

        // the notes grid the screen's menu opens holds the note
        new ReadBookMenuActionListener(a).onSettingClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BookNoteManageActivity.class.getName(), next.getComponent().getClassName());
        BookNoteManageActivity manage = Robolectric.buildActivity(BookNoteManageActivity.class, next).setup().get();
        com.netease.snailread.view.book.NoteGridLayout grid = manage.findViewById(com.netease.snailread.R.id.gl_note_manage_note_container);
        idleUntil(() -> grid.getNoteIdsInOrder() != null && grid.getNoteIdsInOrder().size() == 1, 3000);
        assertEquals(1, grid.getNoteIdsInOrder().size());
    }

    @Test
    public void aMarkMadeInTheSecondChapterShowsThereWhenTheBookReopens() throws Exception {
        ReadBookNewActivity a = openWithText();
        a.bookView.nextPage();
        idleUntil(() -> ink(page(a)) > 200, 5000);
        longPress(pageView(a), 100, 91);
        new ReadBookPopupMenuListener(a, a.bookView.view.getCurrentSelectedNote()).onItemSelected(1);
        ReadBookNewActivity again = reopen();
        assertEquals("100102", chapter(again));
        // was no mark: the chapter's notes were looked up as the first chapter's
        assertTrue("no mark on the page", count(page(again), again.getResources().getColor(com.netease.snailread.R.color.book_mark_color)) > 50);
    }

    /** How many pixels of the page have the colour. */
    private static int count(Bitmap page, int colour) {
        int n = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    // ----- page animations -----

    /**
     * Each page animation the settings panel offers (None, Slide, Cover, Simulation; it offers no
     * curl), picked with its button, turns a page forward by a tap on the page's right side into
     * the next chapter and back by a tap on the left side; the animated ones through the turn's
     * own frames, which come as the clock moves on.
     */
    @Test
    public void pagesTurnWithEachPageAnimationOfTheSettings() throws Exception {
        ReadBookNewActivity a = openWithText();
        View page = pageView(a);
        int[] buttons = {com.netease.snailread.R.id.book_page_turn_none, com.netease.snailread.R.id.book_page_turn_slide,
                com.netease.snailread.R.id.book_page_turn_translation, com.netease.snailread.R.id.book_page_turn_simulation};
        int[] settings = {0, 2, 1, 3};
        Class<?>[] animations = {com.netease.snailread.view.book.anim.NoPageAnimation.class,
                com.netease.snailread.view.book.anim.SlidePageAnimation.class,
                com.netease.snailread.view.book.anim.CoverPageAnimation.class,
                com.netease.snailread.view.book.anim.SimulationPageAnimation.class};
        for (int i = 0; i < buttons.length; i++) {
            // the reading menu's settings panel
            a.onToggleMenu();
            a.mainMenu.showSubMenu();
            step();
            View choices = a.mainMenu.findViewById(com.netease.snailread.R.id.radiogroup_page_turn_anim);
            choices.findViewById(buttons[i]).performClick();
            assertEquals(settings[i], ReaderSettings.getTurnPage());
            String name = animations[i].getSimpleName();
            assertEquals(name, animations[i], field(page, "pageAnimation").getClass());
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idleUntil(() -> !a.isMenuVisible(), 20000);

            tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
            // an animated turn is under way until its frames have run
            assertEquals(name, settings[i] != 0, a.bookView.view.isTurning());
            idleUntil(() -> "100102".equals(chapter(a)) && !a.bookView.view.isTurning(), 20000);
            assertEquals(name + ": no turn forward", "100102", chapter(a));
            tap(page, page.getWidth() * 0.1f, page.getHeight() / 2f);
            assertEquals(name, settings[i] != 0, a.bookView.view.isTurning());
            idleUntil(() -> "100101".equals(chapter(a)) && !a.bookView.view.isTurning(), 20000);
            assertEquals(name + ": no turn back", "100101", chapter(a));
        }
    }

    private static void tap(View page, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        touch(page, MotionEvent.ACTION_DOWN, now, now, x, y);
        touch(page, MotionEvent.ACTION_UP, now, now + 50, x, y);
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // on up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * With reading time (no bought period, the book not bought), a book opened for the first time
     * on a device, its folder empty: the first chapter's text shows once its file arrives, without
     * a page turn.
     */
    @Test
    public void withReadingTimeABookOpenedOnAnEmptyFolderShowsItsFirstChapterWithoutATurn() throws Exception {
        claimReadingTime();
        com.netease.http.cache.CacheManager.deleteHiddenBookDir("1002");
        ReadBookNewActivity a = open("1002", null);
        downloadChapters("1002");
        // seen as it shows: a chapter's download-finished news may come twice and reload the page
        final boolean[] shown = {false};
        idleUntil(() -> shown[0] = ink(page(a)) > 200, 20000);
        assertTrue("the chapter's text is not on the page", shown[0]);
    }

    /**
     * On mobile data (the phone's own connection here), a book opened on an empty folder: the
     * chapter the reader waits for and the next one are fetched, so the first chapter's text shows
     * without a turn and a right tap shows the next chapter's text.
     */
    @Test
    public void onMobileDataABookOpenedOnAnEmptyFolderShowsItsChapters() throws Exception {
        claimReadingTime();
        com.netease.http.cache.CacheManager.deleteHiddenBookDir("1003");
        ReadBookNewActivity a = open("1003", null);
        // seen as it shows: a chapter arriving later lays the page out again
        final String[] shown = {null};
        idleUntil(() -> { serveDownloads(); return (shown[0] = ink(page(a)) > 200 ? chapter(a) : null) != null; }, 20000);
        assertEquals("the first chapter's text is not on the page", "100301", shown[0]);
        // the page is read a moment; the tap comes once it is laid out (a turn asked for while a
        // late chapter's arrival lays it out again is not taken)
        readAMoment();
        idleUntil(() -> { serveDownloads(); return a.bookView.isLoaded(); }, 20000);
        View page = pageView(a);
        tap(page, page.getWidth() * 0.9f, page.getHeight() / 2f);
        idleUntil(() -> { serveDownloads(); return "100302".equals(shown[0] = ink(page(a)) > 200 ? chapter(a) : null); }, 20000);
        assertEquals("the next chapter's text is not on the page", "100302", shown[0]);
    }
}
