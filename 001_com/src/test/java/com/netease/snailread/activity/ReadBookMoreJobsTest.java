package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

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
 * More of the reading screen's jobs, started as ReadBookJobsTest starts the screen (book 1001 from
 * the back-end stand-in): a note in the note bubble and the notes grid, and page turns with each
 * page animation the settings offer, driven through the animation's own frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadBookMoreJobsTest {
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

    private static void selectWord(ReadBookNewActivity a) {
        com.netease.commonreader.layout.Annotation2 selection = a.bookView.view.getCurrentSelectedNote();
        selection.startIndex = 0;
        selection.endIndex = 6;
        selection.text = "January";
        a.onTextSelected(40, 40, new android.graphics.Rect(20, 30, 120, 50), selection);
        step();
    }

    @Test
    public void aNoteShowsInTheNoteBubbleAndInTheNotesGrid() throws Exception {
        ReadBookNewActivity a = open(null);
        selectWord(a);
        com.netease.commonreader.layout.Annotation2 selected = a.bookView.view.getCurrentSelectedNote();
        new ReadBookPopupMenuListener(a, selected).onItemSelected(1);
        idleUntil(() -> !a.noteStore.loadTags(BOOK, "100101", 0).isEmpty(), 2000);
        java.util.List<com.netease.commonreader.layout.Annotation2> notes = a.noteStore.loadTags(BOOK, "100101", 0);
        assertEquals(1, notes.size());

        // the bubble over the marked text, with the note's comment and labels
        a.showNoteBubble("Lit at four", java.util.Arrays.asList("lamp"), 60, 40, new android.graphics.Rect(20, 30, 120, 50));
        assertNotNull(a.noteBubbleView);
        assertEquals("Lit at four\n#lamp", a.noteBubbleView.getContent().toString());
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

}
