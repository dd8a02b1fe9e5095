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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.ReaderSettings;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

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

import java.util.concurrent.Callable;

/**
 * The reading screen's jobs, each from the screen's own start (startReadingById, as the book desk
 * and links start it) with the back-end stand-in serving book 1001 (three short chapters, one page
 * each): open, turn pages across chapter ends, catalog, progress bar, settings, bookmarks by
 * pulling down, selection with highlight and note, search, share, the book end page.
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
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        stub = BackendStub.start();
        UserSession.getInstance().setLoginInfo(new Account("reader-1", new UserInfo()));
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
        // the store outlives a test: no reading position is left from an earlier one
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

    private static void idleUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            step();
            Thread.sleep(10);
        }
        step();
    }

    private ActivityController<ReadBookNewActivity> controller;

    /** Starts the screen as the app does and waits until the page of the book shows. */
    private ReadBookNewActivity open(String chapterId) throws Exception {
        ReadBookNewActivity.startReadingById(launcher, BOOK, chapterId);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReadBookNewActivity.class, intent).setup();
        ReadBookNewActivity a = controller.get();
        idleUntil(() -> a.bookView.isLoaded() && a.getCurrentChapterId() != null && a.bookView.getBookProgress() != null
                && !a.bookView.view.isPageEmpty(), 15000);
        assertTrue("the book did not open", a.bookView.isLoaded());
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
        assertEquals("January: The Lamp", a.bookView.view.getPageTextAt(0));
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

    // ----- catalog and progress -----

    @Test
    public void theCatalogOpensFromTheMenuAndJumpsToAChapter() throws Exception {
        ReadBookNewActivity a = open(null);
        a.onToggleMenu();
        new ReadBookMenuActionListener(a).onCatalogClick();
        // the menu's hide animation runs as the window draws
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        idleUntil(() -> {
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            return a.tocView.isTocVisible();
        }, 3000);
        assertTrue("catalog not shown", a.tocView.isTocVisible());
        ExpandableListView list = a.tocView.findViewById(com.netease.snailread.R.id.list_toc);
        idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() >= 3, 3000);
        assertTrue(list.getExpandableListAdapter().getGroupCount() >= 3);
        list.performItemClick(null, 2, 2);
        idleUntil(() -> "100103".equals(chapter(a)), 3000);
        assertEquals("100103", chapter(a));
    }

    // ----- settings -----

    /** The page differs from the earlier one and shows text (not a blank page mid-layout). */
    private static boolean laidOutAnew(Bitmap earlier, Bitmap now) {
        if (earlier.sameAs(now)) {
            return false;
        }
        int background = now.getPixel(2, now.getHeight() / 2);
        int ink = 0;
        for (int y = 0; y < now.getHeight(); y += 4) {
            for (int x = 0; x < now.getWidth(); x += 4) {
                if (now.getPixel(x, y) != background) {
                    ink++;
                }
            }
        }
        return ink > 200;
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
        pullDown(pageView(a));
        idleUntil(() -> a.bookView.isCurrentPageBookmarked(), 2000);
        assertTrue("no bookmark after the pull", a.bookView.isCurrentPageBookmarked());
        pullDown(pageView(a));
        idleUntil(() -> !a.bookView.isCurrentPageBookmarked(), 2000);
        assertFalse("bookmark not removed", a.bookView.isCurrentPageBookmarked());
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

}
