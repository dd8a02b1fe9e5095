package com.netease.snailread.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.netease.common.AppContext;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job: open a book on the reading screen as the app starts it (by book id, from the book desk or
 * a link), with the back-end stand-in serving the book; then the rules the opening rests on
 * (where it opens, the menu and the back key).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBookNewActivityTest {
    private BackendStub stub;
    private Application app;

    @Before
    public void setUp() {
        // this test's background tasks (AsyncTask) run on a thread of their own: a task that an
        // earlier test left behind cannot hold them up, nor can this test's hold up a later one
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        stub = BackendStub.start();
        UserSession.getInstance().setLoginInfo(new Account("reader-1", new UserInfo()));
        launcher = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the reading screens left open stop ticking into later tests (their timer, with the manager)
        com.netease.snailread.bitmap.ReadTimeManager.getInstance().stopTimer();
        com.netease.snailread.bitmap.ReadTimeManager.getInstance().release();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    /** The screen is started from another screen (the book desk, the book detail ...). */
    private android.app.Activity launcher;

    private Intent startedBy(Runnable start) {
        start.run();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(ReadBookNewActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aBookOpensByIdWithItsInfoFromTheServer() throws Exception {
        Intent intent = startedBy(() -> ReadBookNewActivity.startReadingById(launcher, "1001", null));
        ReadBookNewActivity activity = Robolectric.buildActivity(ReadBookNewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("1001", activity.bookEntry.getBookId());
        // the quick view (info, catalog, first chapters) is asked for; the screen opens the book once it is in
        long end = System.currentTimeMillis() + 20000;
        while (activity.loadRecordId != -1 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("no quick view answer", -1, activity.loadRecordId);
        assertFalse(activity.isFinishing());
        assertFalse(activity.isBookOpening);
        assertNotNull(activity.bookState);
        assertEquals("The Lighthouse Keeper's Almanac", activity.bookEntry.getTitle());
        // with no stored position the book opens at the first chapter of its catalog
        com.netease.snailread.book.model.BookCatalog[] catalog = com.netease.snailread.book.var.BookFacade.getCatalog("1001");
        assertTrue(catalog != null && catalog.length > 0);
        assertEquals(catalog[0].chapterId, activity.getCurrentChapterId());
    }

    @Test
    public void theSettingsPanelOpensOnTheStoredSettings() {
        com.netease.snailread.book.var.ReaderSettings.setTurnPage(2);
        com.netease.snailread.book.var.ReaderSettings.setLineSpace(150);
        try {
            Intent intent = startedBy(() -> ReadBookNewActivity.startReadingById(launcher, "1001", null));
            ReadBookNewActivity activity = Robolectric.buildActivity(ReadBookNewActivity.class, intent).setup().get();
            activity.onToggleMenu();
            activity.mainMenu.showSubMenu();
            ShadowLooper.idleMainLooper();
            assertTrue(((com.netease.snailread.view.book.ImageCheckableButton) activity.mainMenu.findViewById(
                    com.netease.snailread.R.id.book_page_turn_slide)).isChecked());
            assertTrue(((com.netease.snailread.view.book.ImageCheckableButton) activity.mainMenu.findViewById(
                    com.netease.snailread.R.id.cb_linespace_2)).isChecked());
        } finally {
            com.netease.snailread.book.var.ReaderSettings.setTurnPage(0);
            com.netease.snailread.book.var.ReaderSettings.setLineSpace(100);
        }
    }

    @Test
    public void aBookOpensAtTheCatalogItemItWasStartedAt() {
        BookCatalog chapter = new BookCatalog();
        chapter.chapterId = "c-7";
        chapter.index = 7;
        Intent intent = startedBy(() -> ReadBookNewActivity.startReadingAt(launcher, BookEntry.fromBookId("1001"), chapter));
        ReadBookNewActivity activity = Robolectric.buildActivity(ReadBookNewActivity.class, intent).setup().get();
        assertEquals("c-7", activity.bookParams.getBookState().chapterId);
        assertEquals(7, activity.bookParams.getBookState().chapterIndex);
    }

    @Test
    public void theBackKeyClosesTheMenuFirstAndLeavesTheReaderWhenNothingIsOpen() {
        Intent intent = startedBy(() -> ReadBookNewActivity.startReading(launcher, BookEntry.fromBookId("1001")));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        ReadBookNewActivity withMenu = Robolectric.buildActivity(ReadBookNewActivity.class, intent).setup().get();
        withMenu.onToggleMenu();
        assertTrue(withMenu.isMenuShown());
        assertTrue(withMenu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(withMenu.isFinishing());

        ReadBookNewActivity plain = Robolectric.buildActivity(ReadBookNewActivity.class, intent).setup().get();
        assertTrue(plain.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void thePreviewOfABooksContentShowsItsOwnBarAndNoMenu() {
        Intent intent = new Intent(app, BookContentPreviewActivity.class);
        intent.putExtra("target_bookid", "1001");
        intent.putExtra("preview_mode", true);
        BookContentPreviewActivity preview = Robolectric.buildActivity(BookContentPreviewActivity.class, intent).setup().get();
        assertFalse(preview.isFinishing());
        android.view.View bar = preview.findViewById(com.netease.snailread.R.id.book_preview_bar);
        assertNotNull(bar);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        preview.onToggleMenu();
        assertFalse(preview.isMenuShown());
    }
}
