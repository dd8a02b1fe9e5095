package com.netease.snailread.book.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.commonreader.layout.Chapter;
import com.netease.http.cache.CacheManager;
import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.BaseTask;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.archive.ArchiveEntry;
import com.netease.snailread.book.cache2.BookUtils;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookChapter;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.request2.BookInfoTask;
import com.netease.snailread.request2.CatalogTask;
import com.netease.snailread.request2.CipherTask;
import com.netease.snailread.request2.ExtraKeyTask;
import com.netease.snailread.transaction.book.ChapterFileTransaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job: a chapter's archive is downloaded from the content host and cached, and the EPUB book
 * source opens it with the password its cipher decrypts to and parses it into a Chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubChapterJobTest {

    private BackendStub stub;
    private TaskExecutor executor;

    static class Outcome implements TaskListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object result;
        volatile Integer failure;
        volatile Object detail;

        @Override
        public void onResult(int status, int jobType, int jobSerial, Object results) {
            result = results;
            done.countDown();
        }

        @Override
        public void onStatus(int status, int jobType, int jobSerial, Object results) {
            failure = status;
            detail = results;
            done.countDown();
        }
    }

    private Object run(BaseTask task) throws InterruptedException {
        Outcome outcome = new Outcome();
        task.setListener(outcome);
        task.setExecutor(executor);
        executor.submit(task);
        assertTrue("no answer", outcome.done.await(20, TimeUnit.SECONDS));
        assertNull("failed: " + outcome.detail, outcome.failure);
        return outcome.result;
    }

    @Before
    public void setUp() {
        stub = BackendStub.start();
        UserSession.getInstance().setLoginInfo(new Account("reader-1", new UserInfo()));
        AppPreferences.setNosBaseUrl("https://nos.example/");
        executor = new TaskExecutor();
        executor.setCallback(new RequestDispatcher(executor, new RequestQueue(2, 3)));
    }

    @After
    public void tearDown() {
        executor.shutdown();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    /** Book 1001's info, catalog and chapter ciphers, with the personal key that opens them. */
    private BookCatalog[] fetchBook() throws InterruptedException {
        run(ExtraKeyTask.newExtraKeyTask());
        run(BookInfoTask.createInfo("1001"));
        run(CatalogTask.createCatalog("1001"));
        run(CipherTask.createCipher("1001", null));
        return BookFacade.getCatalog("1001");
    }

    @Test
    public void aDownloadedChapterIsCachedAndParsed() throws Exception {
        BookCatalog first = fetchBook()[0];
        // the cache folder outlives a test; start from a chapter not downloaded yet
        new File(CacheManager.getBookContainerFile("1001", first.chapterId)).delete();
        assertFalse(BookUtils.isChapterCached("1001", first.chapterId));

        Object downloaded = run(ChapterFileTransaction.createForChapter("1001", first.chapterId, first.contentKey, false));
        assertEquals(first.chapterId, downloaded);
        File cached = new File(CacheManager.getBookContainerFile("1001", first.chapterId));
        assertTrue(cached.isFile());
        assertTrue(BookUtils.isChapterCached("1001", first.chapterId));
        assertTrue(BookFacade.getBook("1001", first.chapterId).downloaded);

        EpubParser parser = new EpubParser();
        parser.setChapterBase("book-1001.css");
        assertTrue(parser.open(CacheManager.getBookRootPath() + "1001.epub", "1001", "1001", true, false));
        BookChapter chapter = parser.findChapter(first.chapterId);
        assertNotNull(chapter);
        assertTrue(chapter.downloaded);
        Chapter parsed = parser.parseChapter(chapter);
        parser.release();
        assertNotNull(parsed);
        assertTrue(parsed.getPageCount() > 0);
    }

    /**
     * A chapter file found empty (a second fetch of the chapter was still writing it when the
     * first one handed it over) is taken for broken and deleted; the chapter's file downloaded
     * again is read afresh and parsed.
     */
    @Test
    public void aChapterFileFoundEmptyIsRemovedAndItsNextDownloadIsParsed() throws Exception {
        BookCatalog second = fetchBook()[1];
        File cached = new File(CacheManager.getBookContainerFile("1001", second.chapterId));
        // the opened archives and the cache folder outlive a test: none is left on this chapter
        ArchiveEntry.get(cached.getPath()).close(false);
        cached.delete();
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        EpubParser parser = new EpubParser();
        parser.setChapterBase("book-1001.css");
        assertTrue(parser.open(CacheManager.getBookRootPath() + "1001.epub", "1001", "1001", true, false));
        BookChapter chapter = parser.findChapter(second.chapterId);
        assertNotNull(chapter);
        assertNull(parser.parseChapter(chapter));
        assertFalse("the empty file is kept", cached.exists());
        assertFalse(BookFacade.getBook("1001", second.chapterId).downloaded);

        assertEquals(second.chapterId, run(ChapterFileTransaction.createForChapter("1001", second.chapterId, second.contentKey, false)));
        assertTrue(cached.isFile());
        Chapter parsed = parser.parseChapter(chapter);
        parser.release();
        assertNotNull("the chapter downloaded again is not read", parsed);
        assertTrue(parsed.getPageCount() > 0);
    }
}
