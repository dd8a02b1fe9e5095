package com.netease.snailread.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.BaseTask;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;
import com.netease.snailread.backend.BackendStub;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.bitmap.request2.BookListRequest;
import com.netease.snailread.bitmap.request2.ReadRecordRequest;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.Account;
import com.netease.snailread.entity.BookListPage2;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.UserInfo;
import com.netease.snailread.entity.base.NoticeRecentContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job: requests of request2 go through the app's task executor, dispatcher and HTTP queue to the
 * back-end stand-in; their answers come back parsed into entities, and what the code stores is
 * stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Request2JobsTest {

    private BackendStub stub;
    private TaskExecutor executor;

    /** Waits for the one result (or status) a task posts. */
    static class Outcome implements TaskListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object result;
        volatile Integer failure;
        volatile Object failureDetail;

        @Override
        public void onResult(int status, int jobType, int jobSerial, Object results) {
            result = results;
            done.countDown();
        }

        @Override
        public void onStatus(int status, int jobType, int jobSerial, Object results) {
            failure = status;
            failureDetail = results;
            done.countDown();
        }
    }

    private Object run(BaseTask task) throws InterruptedException {
        Outcome outcome = new Outcome();
        task.setListener(outcome);
        task.setExecutor(executor);
        executor.submit(task);
        assertTrue("no answer", outcome.done.await(20, TimeUnit.SECONDS));
        assertNull("failed: " + outcome.failureDetail, outcome.failure);
        return outcome.result;
    }

    @Before
    public void setUp() {
        stub = BackendStub.start();
        UserSession.getInstance().setLoginInfo(new Account("reader-1", new UserInfo()));
        executor = new TaskExecutor();
        executor.setCallback(new RequestDispatcher(executor, new RequestQueue(2, 3)));
    }

    @After
    public void tearDown() {
        executor.shutdown();
        UserSession.getInstance().setLoginInfo(null);
        stub.stop();
    }

    @Test
    public void bookInfoIsParsedAndTheBookStateStored() throws Exception {
        BookWrapper wrapper = (BookWrapper) run(BookInfoTask.createInfo("1001"));
        assertNotNull(wrapper);
        assertEquals("1001", wrapper.getBookInfo().bookId);
        BookState stored = BookFacade.getLocalState("1001");
        assertNotNull(stored);
        assertEquals("The Lighthouse Keeper's Almanac", stored.title);
    }

    @Test
    public void catalogAndChapterCiphersAreStoredChapterByChapter() throws Exception {
        com.netease.snailread.entity.BookCatalog catalog =
                (com.netease.snailread.entity.BookCatalog) run(CatalogTask.createCatalog("1001"));
        assertNotNull(catalog);
        BookCatalog[] chapters = BookFacade.getCatalog("1001");
        assertNotNull(chapters);
        assertTrue(chapters.length > 0);
        assertEquals(catalog.getCatalogItems().size(), chapters.length);

        run(CipherTask.createCipher("1001", null));
        BookCatalog first = BookFacade.getBook("1001", chapters[0].chapterId);
        assertNotNull(first.cipher);
        assertNotNull(first.nonce);
    }

    @Test
    public void catalogsOfSeveralBooksKeepTheStoredChapterCiphers() throws Exception {
        run(CatalogTask.createCatalog("1001"));
        run(CipherTask.createCipher("1001", null));
        String chapterId = BookFacade.getCatalog("1001")[0].chapterId;
        run(CatalogTask.createCatalogs(java.util.Collections.singletonList("1001")));
        assertNotNull("stored chapter cipher lost", BookFacade.getBook("1001", chapterId).cipher);
    }

    @Test
    public void searchHotWordsArrive() throws Exception {
        List<?> words = (List<?>) run(SearchRequest.hotWords());
        assertNotNull(words);
        assertFalse(words.isEmpty());
    }

    @Test
    public void bookListsMessagesAndReadTimeRequestsReachTheirEndpoints() throws Exception {
        // the first page of a book list's books, by the list's id as BookListBookActivity passes it
        BookListPage2 lists = (BookListPage2) run(BookListRequest.fetchList("3001"));
        assertFalse(lists.getBookListWrappers().isEmpty());

        ParamBundle recent = (ParamBundle) run(MessageRequest.ofRecentMessage());
        assertNotNull(recent);
        assertTrue(recent.get(1) == null || recent.get(1) instanceof NoticeRecentContact);

        ParamBundle free = (ParamBundle) run(ReadRecordRequest.fetchRecords("reader-1"));
        assertNotNull(free.get(1));
    }
}
