package com.netease.snailread.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.commonreader.layout.ReaderStyle;
import com.netease.commonreader.layout.ReadingState;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookMark;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The reading side of the database: books on the desk, their catalogs, bookmarks, notes and the
 * page counts of laid-out chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingDaoTest {

    @Before
    public void setUp() throws Exception {
        DaoTestSupport.freshDatabase();
    }

    private static BookState book(String title) {
        BookState b = new BookState();
        b.title = title;
        b.readPercent = 0.25f;
        return b;
    }

    @Test
    public void booksOnTheDeskAreStoredUpdatedAndListed() {
        assertTrue(BookDao.saveBook("u1", "1001", book("Almanac")));
        assertTrue(BookDao.saveBook("u1", "1002", book("Harbour")));
        assertFalse(BookDao.saveBook("", "1003", book("nobody's")));

        BookState changed = book("Almanac, 2nd ed.");
        assertTrue(BookDao.updateBook("u1", "1001", changed));
        assertFalse(BookDao.updateBook("u1", "9999", changed));
        assertEquals("Almanac, 2nd ed.", BookDao.getBook("u1", "1001").title);
        assertEquals(2, BookDao.getBookMap("u1").size());
        assertNull(BookDao.getBookMap("u2"));

        assertTrue(BookDao.updateExchangeInfo("u1", "1002", "exchanged"));
        assertEquals("exchanged", BookDao.getExchangeInfo("u1", "1002"));
        assertEquals(1, BookDao.getBooksByIds("u1", Arrays.asList("1002")).size());
    }

    private static BookCatalog chapter(String id, int index) {
        BookCatalog c = new BookCatalog();
        c.chapterId = id;
        c.title = "Chapter " + index;
        c.index = index;
        return c;
    }

    @Test
    public void catalogsAreReplacedMarkedAndDeleted() {
        assertTrue(BookCatalogDao.replaceChapters("u1", "1001", Arrays.asList(chapter("a", 0), chapter("b", 1)), true));
        assertEquals(2, BookCatalogDao.getChapters("u1", "1001").length);
        // with add set the list replaces the whole catalog
        assertTrue(BookCatalogDao.replaceChapters("u1", "1001", Arrays.asList(chapter("c", 0)), true));
        assertEquals(1, BookCatalogDao.getChapters("u1", "1001").length);
        assertFalse(BookCatalogDao.replaceChapters("u1", "1001", Arrays.<BookCatalog>asList(), true));

        assertTrue(BookCatalogDao.updateDownloaded("u1", "1001", "c", true));
        assertTrue(BookCatalogDao.getChapter("u1", "1001", "c").downloaded);
        assertTrue(BookCatalogDao.deleteChapters("u1", "1001"));
        assertFalse(BookCatalogDao.hasChapters("u1", "1001"));
    }

    private static BookMark mark(String clientId, float at) {
        BookMark m = new BookMark();
        m.text = "mark " + clientId;
        m.chapterId = "100101";
        m.percentage = at;
        m.clientId = clientId;
        return m;
    }

    @Test
    public void bookmarksAreAddedMarkedDeletedAndListed() {
        assertTrue(BookMarkDBTable.addBookMark("u1", "1001", mark("m2", 0.5f)));
        assertTrue(BookMarkDBTable.addBookMarks("u1", "1001", Arrays.asList(mark("m1", 0.1f))));
        BookMark[] active = BookMarkDBTable.getActiveBookMarks("u1", "1001");
        assertEquals(2, active.length);
        assertEquals("m1", active[0].clientId);

        // marked deleted (action 2) they leave the active list until the server confirms
        assertTrue(BookMarkDBTable.updateBookMarkAction("u1", "1001", Arrays.asList(mark("m1", 0.1f))));
        assertEquals(1, BookMarkDBTable.getActiveBookMarks("u1", "1001").length);
        assertEquals(1, BookMarkDBTable.getDeletedBookMarks("u1", "1001").length);
        assertTrue(BookMarkDBTable.deleteBookMarksByClient("u1", "m2"));
        assertNull(BookMarkDBTable.getActiveBookMarks("u1", "1001"));
    }

    @Test
    public void notesAreInsertedUpdatedListedAndDeleted() {
        BookTag tag = new BookTag();
        tag.markText = "the lamp was lit";
        tag.beginChapterId = "100101";
        tag.endChapterId = "100101";
        tag.remark = "first";
        long id = BookNoteTable.insertTag("u1", "1001", tag);
        assertTrue(id > 0);
        assertEquals(-1, BookNoteTable.insertTag("", "1001", tag));

        tag.tagId = id;
        tag.remark = "second thoughts";
        assertTrue(BookNoteTable.updateTag("u1", "1001", tag));
        assertEquals("second thoughts", BookNoteTable.queryById("u1", id).remark);
        assertEquals(1, BookNoteTable.queryByAccountAndBook("u1", "1001").length);

        assertTrue(BookNoteTable.deleteById(id));
        assertNull(BookNoteTable.queryById("u1", id));
    }

    @Test
    public void aNoteRunningIntoTheNextChapterIsFoundInItsFirstChapter() {
        BookTag tag = new BookTag();
        tag.markText = "from the lamp to the shore";
        tag.beginChapterId = "100103";
        tag.beginChapterIndex = 3;
        tag.endChapterId = "100104";
        tag.endChapterIndex = 4;
        BookNoteTable.insertTag("u1", "1001", tag);
        assertEquals(1, BookNoteTable.queryByChapterRange("u1", "1001", "100103", 3).length);
    }

    @Test
    public void pageCountsAreSavedUpdatedAndFound() {
        ReaderStyle style = new ReaderStyle();
        ReadingState state = new ReadingState();
        state.setStyle(style);
        state.setBookId("1001");
        state.setChapterId("100101");
        state.setPageCount(12);
        assertTrue(PageCountDao.savePageCount(state));
        state.setPageCount(14);
        assertTrue(PageCountDao.updatePageCount(state));
        assertEquals(14, PageCountDao.queryPageCount(state).getPageCount());
        List<ReadingState> all = PageCountDao.queryByBook("1001", style);
        assertEquals(1, all.size());
        assertEquals("100101", all.get(0).getChapterId());
        PageCountDao.clearAll();
        assertNull(PageCountDao.queryPageCount(state));
    }

    @Test
    public void aPageCountSavedAgainReplacesTheStoredOne() {
        ReadingState state = new ReadingState();
        state.setStyle(new ReaderStyle());
        state.setBookId("1001");
        state.setChapterId("100101");
        state.setPageCount(12);
        assertTrue(PageCountDao.savePageCount(state));
        state.setPageCount(14);
        assertTrue(PageCountDao.savePageCount(state));
        assertEquals(14, PageCountDao.queryPageCount(state).getPageCount());
    }
}
