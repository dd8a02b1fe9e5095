package com.netease.snailread.bitmap;

import android.graphics.Bitmap;

import com.netease.http.core.RequestDispatcher;
import com.netease.http.core.RequestQueue;
import com.netease.http.task.BaseTask;
import com.netease.http.task.HttpTask;
import com.netease.http.task.TaskExecutor;
import com.netease.http.task.TaskListener;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.QuoteShareCard;
import com.netease.snailread.callback.CallbackDispatcher;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.BLEntity;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.ReadProgress;
import com.netease.snailread.entity.ReadRecord;
import com.netease.snailread.entity.TimeRange;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.request2.ExtraKeyTask;
import com.netease.snailread.request2.ImageUploadTask;
import com.netease.snailread.request2.InitRequest;
import com.netease.snailread.request2.FollowRequest;
import com.netease.snailread.request2.LikeRequest;
import com.netease.snailread.request2.MessageRequest;
import com.netease.snailread.request2.UserInfoRequest;
import com.netease.snailread.request2.BookNoteRequest;
import com.netease.snailread.request2.OcrRequest;
import com.netease.snailread.request2.PayRequest;
import com.netease.snailread.request2.QuestionRequest;
import com.netease.snailread.bitmap.request2.ReadRecordRequest;
import com.netease.snailread.bitmap.request2.StatRequest;
import com.netease.snailread.bitmap.request2.ShelfRequest;
import com.netease.snailread.request2.SearchRequest;
import com.netease.snailread.request2.AccountRequest;
import com.netease.snailread.request2.DictRequest;
import com.netease.snailread.request2.CacheFileRequest;
import com.netease.snailread.request2.NotifySettingRequest;
import com.netease.snailread.request2.RelatedBookRequest;
import com.netease.snailread.request2.BookReviewRequest;
import com.netease.snailread.request2.BookShelfTask;
import com.netease.snailread.request2.BookstoreRequest;
import com.netease.snailread.request2.SaveEntityTransaction;
import com.netease.snailread.request2.ClearCacheTransaction;
import com.netease.snailread.request2.CommentRequest;
import com.netease.snailread.request2.BookSearchTask;
import com.netease.snailread.request2.NoteSyncTask;
import com.netease.snailread.request2.FeedbackTask;
import com.netease.snailread.request2.FontDownloadTransaction;
import com.netease.snailread.request2.UserAccountTask;
import com.netease.snailread.request2.BookInfoTask;
import com.netease.snailread.request2.CatalogTask;
import com.netease.snailread.request2.AuthorTask;
import com.netease.snailread.request2.BookReaderRequest;
import com.netease.snailread.request2.BookmarkRequest;
import com.netease.snailread.request2.ReaderListRequest;
import com.netease.snailread.bitmap.request2.BookListRequest;
import com.netease.snailread.bitmap.request2.VisibilityRequest;
import com.netease.snailread.request2.AnswerTask;
import com.netease.snailread.request2.AlertMessageRequest;
import com.netease.snailread.transaction.book.BookInfoTransaction;
import com.netease.snailread.transaction.book.BookStateSyncTransaction;
import com.netease.snailread.transaction.book.ChapterDownloadTransaction;
import com.netease.snailread.transaction.book.QuickViewTransaction;
import com.netease.snailread.bitmap.loader.BitmapTask;
import com.netease.snailread.bitmap.loader.BookListTask;
import com.netease.snailread.bitmap.loader.TagTask;

import java.util.List;

/**
 * Single entry point for network and local tasks. Each public send method builds a fresh task,
 * attaches the caller's listener, submits it to one shared TaskExecutor and returns that task's
 * serial.
 */
public class RequestManager {
    /**
     * Created lazily by getInstance and set back to null by shutdown, so at most one live manager
     * is reachable through this field.
     */
    static RequestManager instance;
    /**
     * Every task is bound to this executor through setExecutor and then submitted to it.
     */
    TaskExecutor taskExecutor;
    /**
     * Only reached through the RequestDispatcher built in the constructor; send never submits to
     * it directly.
     */
    RequestQueue requestQueue;
    
    /**
     * Private so the only way to get a manager is getInstance, which keeps one executor and one
     * queue per live instance.
     */
    private RequestManager() {
        taskExecutor = new TaskExecutor();
        // The queue is built once with 3, and nothing in this class rebuilds it. A different value
        // only applies to a new instance, created by getInstance after shutdown.
        requestQueue = new RequestQueue(3);
        // The RequestDispatcher needs both the executor and the queue, so it can only be built
        // after them.
        RequestDispatcher taskDispatcher = new RequestDispatcher(taskExecutor, requestQueue);
        // Registered as the executor's callback before the constructor returns. Since no send can
        // run before the instance exists, every submitted task already has this callback in place.
        taskExecutor.setCallback(taskDispatcher);
    }
    
    /**
     * Synchronized so two threads making the first call cannot each build a manager with its own
     * executor and queue. Every later call also takes the class lock.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Stops the executor, then the queue, then clears the singleton so the next getInstance builds
     * a fresh pair. A reference obtained before this call still points at the stopped manager, so
     * callers should fetch again through getInstance.
     */
    public void shutdown() {
        taskExecutor.shutdown();
        requestQueue.shutdown();
        instance = null;
    }

    /**
     * The listener is attached before send submits the task, so the task carries it from the
     * moment it can run. Setting it after submission could leave early results with no listener.
     */
    protected int sendWithCallback(HttpTask task, TaskListener callback) {
        task.setListener(callback);
        return send(task);
    }
    
    /**
     * Same as sendWithCallback but accepts any BaseTask; every public wrapper below goes through
     * this method. The CallbackDispatcher overloads further down only compile because a
     * CallbackDispatcher is accepted here as a TaskListener.
     */
    protected int sendWithCallbackDispatch(BaseTask task, TaskListener callback) {
        task.setListener(callback);
        return send(task);
    }
    
    /**
     * Also usable directly for a task built elsewhere. Any listener must already be set on the
     * task, because this method attaches none.
     */
    public int send(BaseTask task) {
        // The task is bound to the executor before submission so it already refers to the executor
        // that will run it.
        task.setExecutor(taskExecutor);
        taskExecutor.submit(task);
        // The serial is read after submission. It is the value every send method in this class
        // returns to its caller.
        return task.getSerial();
    }

    public void cancelTask(int serial) {
        taskExecutor.cancelTask(serial);
    }
    
    /**
     * Like every wrapper below, this calls its factory on each invocation. Two calls with the same
     * arguments submit two separate tasks and return two serials.
     */
    public int sendDictQuery(TaskListener callback, String name) {
        return sendWithCallbackDispatch(DictRequest.ofQuery(name), callback);
    }

    public int sendClearSessionCookies(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newClearSessionCookiesTask(), callback);
    }

    public int sendClearWebCookies(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newClearWebCookiesTask(), callback);
    }

    public int sendBookInfo(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookInfoTask.createInfo(str), callback);
    }

    public int sendCatalog(TaskListener callback, String str) {
        return sendWithCallbackDispatch(CatalogTask.createCatalog(str), callback);
    }

    public int sendChapterDownload(TaskListener callback, String str, List<String> strings, int index) {
        return sendWithCallbackDispatch(ChapterDownloadTransaction.createForChapterIds(str, strings, index), callback);
    }

    public int sendInit(TaskListener callback) {
        return sendWithCallbackDispatch(InitRequest.create(), callback);
    }

    public int sendFileCache(TaskListener callback) {
        return sendWithCallbackDispatch(CacheFileRequest.newFileCache(), callback);
    }

    public int sendExtraKey(TaskListener callback) {
        return sendWithCallbackDispatch(ExtraKeyTask.newExtraKeyTask(), callback);
    }

    public int sendHotWords(TaskListener callback) {
        return sendWithCallbackDispatch(SearchRequest.hotWords(), callback);
    }

    public int sendSearchAll(TaskListener callback, String str) {
        return sendWithCallbackDispatch(SearchRequest.searchAll(str), callback);
    }

    public int sendSearchBook(TaskListener callback, String str, int i, int j) {
        return sendWithCallbackDispatch(SearchRequest.searchBook(str, i, j), callback);
    }

    public int sendBookSearchUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(SearchRequest.fromBookUrl(str), callback);
    }

    public int sendSearchUser(TaskListener callback, String str, int i) {
        return sendWithCallbackDispatch(SearchRequest.searchUser(str, i), callback);
    }

    public int sendUserSearchUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(SearchRequest.fromUserUrl(str), callback);
    }

    public int sendSearchReview(TaskListener callback, String str, int i) {
        return sendWithCallbackDispatch(SearchRequest.searchReview(str, i), callback);
    }

    public int sendReviewSearchUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(SearchRequest.fromReviewUrl(str), callback);
    }

    public int sendSearchQuestion(TaskListener callback, String str, int i) {
        return sendWithCallbackDispatch(SearchRequest.searchQuestion(str, i), callback);
    }

    public int sendQuestionSearchUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(SearchRequest.fromQuestionUrl(str), callback);
    }

    public int sendQuickView(TaskListener callback, String str, boolean b, List<String> strings) {
        return sendWithCallbackDispatch(QuickViewTransaction.createForQuickView(str, b, strings), callback);
    }

    public int sendBookInfoTransaction(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookInfoTransaction.createForBook(str), callback);
    }

    public int sendLoginToken(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newLoginTokenTask(), callback);
    }

    /**
     * Despite the method name, this submits UserAccountTask.newLogoutTask().
     */
    public int sendLogout(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newLogoutTask(), callback);
    }

    /**
     * Despite the method name, this submits the exchange-login task, not the logout task; the
     * logout task is submitted by sendLogout.
     */
    public int sendExchangeLogin(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newExchangeLoginTask(), callback);
    }

    public int sendRegister(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(UserAccountTask.newRegisterTask(str, str2), callback);
    }

    public int sendUserInfo(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newUserInfoTask(), callback);
    }

    public int sendAccounts(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newAccountsTask(), callback);
    }

    public int sendBindAccount(TaskListener callback, int i) {
        return sendWithCallbackDispatch(UserAccountTask.newBindAccountTask(i), callback);
    }

    public int sendUnbindAccount(TaskListener callback, String str, int i) {
        return sendWithCallbackDispatch(UserAccountTask.newUnbindAccountTask(str, i), callback);
    }

    /**
     * All eight values go to newUpdateProfileTask in the order received, with the int third.
     */
    public int sendUpdateProfile(TaskListener callback, String str, String str2, int i, String str3, String str4, String str5, String str6, String str7) {
        return sendWithCallbackDispatch(UserAccountTask.newUpdateProfileTask(str, str2, i, str3, str4, str5, str6, str7), callback);
    }

    public int sendSnsInfo(TaskListener callback, String str) {
        return sendWithCallbackDispatch(UserAccountTask.newSnsInfoTask(str), callback);
    }

    public int sendBackground(TaskListener callback, String str) {
        return sendWithCallbackDispatch(UserAccountTask.newBackgroundTask(str), callback);
    }

    public int sendReplyBookComment(TaskListener callback, long id, String str) {
        return sendWithCallbackDispatch(CommentRequest.replyBookComment(id, str), callback);
    }

    public int sendDeleteComment(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.deleteComment(id), callback);
    }

    public int sendListReplies(TaskListener callback, long id, int i) {
        return sendWithCallbackDispatch(CommentRequest.listReplies(id, i), callback);
    }

    public int sendAddBookListComment(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(CommentRequest.addBookListComment(str, str2), callback);
    }

    public int sendReplyBookListComment(TaskListener callback, long id, String str) {
        return sendWithCallbackDispatch(CommentRequest.replyBookListComment(id, str), callback);
    }

    public int sendPraiseComment(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.praiseComment(id), callback);
    }

    public int sendListBookListComments(TaskListener callback, String str) {
        return sendWithCallbackDispatch(CommentRequest.listBookListComments(str), callback);
    }

    public int sendListCommentsByUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(CommentRequest.listCommentsByUrl(str), callback);
    }

    public int sendCountBookListComments(TaskListener callback, String str) {
        return sendWithCallbackDispatch(CommentRequest.countBookListComments(str), callback);
    }

    public int sendListComments(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(CommentRequest.listComments(str, str2), callback);
    }

    public int sendCommentsByUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(CommentRequest.commentsByUrl(str), callback);
    }

    public int sendAddComment(TaskListener callback, String str, String str2, String str3) {
        return sendWithCallbackDispatch(CommentRequest.addComment(str, str2, str3), callback);
    }

    public int sendReplyComment(TaskListener callback, long id, String str, String str2) {
        return sendWithCallbackDispatch(CommentRequest.replyComment(id, str, str2), callback);
    }

    public int sendPraiseCommentById(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.praiseCommentById(id), callback);
    }

    public int sendCountComments(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(CommentRequest.countComments(str, str2), callback);
    }

    public int sendCommentDetail(TaskListener callback, long id, boolean b) {
        return sendWithCallbackDispatch(CommentRequest.commentDetail(id, b), callback);
    }

    public int sendSaveEntity(TaskListener callback, TypedPayload payload) {
        return sendWithCallbackDispatch(SaveEntityTransaction.of(payload), callback);
    }

    public int sendClearCache(TaskListener callback) {
        return sendWithCallbackDispatch(ClearCacheTransaction.clearCache(), callback);
    }

    public int sendCacheSize(TaskListener callback) {
        return sendWithCallbackDispatch(ClearCacheTransaction.cacheSizeRequest(), callback);
    }

    public int sendShelfSync(TaskListener callback, long id) {
        return sendWithCallbackDispatch(BookShelfTask.ofSync(id), callback);
    }

    public int sendShelfUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookShelfTask.ofUrl(str), callback);
    }

    public int sendUploadBooks(TaskListener callback, int i, List<BookState> bookStates) {
        return sendWithCallbackDispatch(BookShelfTask.ofUploadBooks(i, bookStates), callback);
    }

    public int sendShelf(TaskListener callback, int i, boolean b, boolean b2) {
        return sendWithCallbackDispatch(BookShelfTask.ofShelf(i, b, b2), callback);
    }

    public int sendAddBooks(TaskListener callback, int i, List<BookState> bookStates) {
        return sendWithCallbackDispatch(BookShelfTask.ofAddBooks(i, bookStates), callback);
    }

    public int sendDeleteBooks(TaskListener callback, int i, List<BookState> bookStates) {
        return sendWithCallbackDispatch(BookShelfTask.ofDeleteBooks(i, bookStates), callback);
    }

    public int sendSwapBooks(TaskListener callback, BookState bookState, BookState bookState2) {
        return sendWithCallbackDispatch(BookShelfTask.ofSwap(bookState, bookState2), callback);
    }

    public int sendAuthorInfo(TaskListener callback, String str) {
        return sendWithCallbackDispatch(AuthorTask.createInfo(str), callback);
    }

    public int sendAuthorBooks(TaskListener callback, String str) {
        return sendWithCallbackDispatch(AuthorTask.createBooks(str), callback);
    }

    public int sendAuthorUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(AuthorTask.createByUrl(str), callback);
    }

    public int sendReaderCount(TaskListener callback, long id, int i) {
        return sendWithCallbackDispatch(BookReaderRequest.countByType(id, i), callback);
    }

    public int sendReaderCounts(TaskListener callback, long id, List<Integer> integers) {
        return sendWithCallbackDispatch(BookReaderRequest.countByTypes(id, integers), callback);
    }

    public int sendShelfById(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ShelfRequest.byId(str), callback);
    }

    public int sendShelfByName(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ShelfRequest.byName(str), callback);
    }

    public int sendShelfByBookIdFlagged(TaskListener callback, long id, boolean b1, int i, boolean b2, String str) {
        return sendWithCallbackDispatch(ShelfRequest.byBookIdFlagged(id, b1, i, b2, str), callback);
    }

    public int sendShelfByTag(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ShelfRequest.byTag(str), callback);
    }

    /**
     * Same request as sendCreateShelfFull with an empty string as the fourth argument. For example,
     * sendCreateShelf(cb, "a", "b", "c") submits createShelf("a", "b", "c", "").
     */
    public int sendCreateShelf(TaskListener callback, String str, String str2, String str3) {
        // The empty string is passed as a value; it is not replaced by null.
        return sendWithCallbackDispatch(ShelfRequest.createShelf(str, str2, str3, ""), callback);
    }

    public int sendCreateShelfFull(TaskListener callback, String str, String str2, String str3, String str4) {
        return sendWithCallbackDispatch(ShelfRequest.createShelf(str, str2, str3, str4), callback);
    }

    public int sendShelvesByIds(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(ShelfRequest.byIds(strings), callback);
    }

    public int sendShelfByBookId(TaskListener callback, long id) {
        return sendWithCallbackDispatch(ShelfRequest.byBookId(id), callback);
    }

    public int sendShelfByNames(TaskListener callback, String str, List<String> strings) {
        return sendWithCallbackDispatch(ShelfRequest.byNames(str, strings), callback);
    }

    public int sendShelfByIdFlagName(TaskListener callback, long id, boolean b, String str) {
        return sendWithCallbackDispatch(ShelfRequest.byIdFlagName(id, b, str), callback);
    }

    public int sendRemoveBook(TaskListener callback, long id) {
        return sendWithCallbackDispatch(ShelfRequest.removeBook(id), callback);
    }

    public int sendBookstoreContent(TaskListener callback) {
        return sendWithCallbackDispatch(BookstoreRequest.contentRequest(), callback);
    }

    public int sendBookstoreModule(TaskListener callback, long id, String str) {
        return sendWithCallbackDispatch(BookstoreRequest.moduleRequest(id, str), callback);
    }

    public int sendBookstoreSubject(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(BookstoreRequest.subjectRequest(str, str2), callback);
    }

    public int sendBookstoreEntry(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(BookstoreRequest.entryRequest(str, str2), callback);
    }

    public int sendBookstoreUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookstoreRequest.urlRequest(str), callback);
    }

    /**
     * Fixes the last argument of pagedEntryRequest at 20. For example, sendBookstorePagedEntryDefault(cb,
     * "a", "b") submits the same task as sendBookstorePagedEntry(cb, "a", "b", 20).
     */
    public int sendBookstorePagedEntryDefault(TaskListener callback, String str, String str2) {
        return sendBookstorePagedEntry(callback, str, str2, 20);
    }

    public int sendBookstorePagedEntry(TaskListener callback, String str, String str2, int i) {
        return sendWithCallbackDispatch(BookstoreRequest.pagedEntryRequest(str, str2, i), callback);
    }

    public int sendBookstoreAlternateUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookstoreRequest.alternateUrlRequest(str), callback);
    }

    public int sendBookstoreEntryPage(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(BookstoreRequest.entryPageRequest(str, str2), callback);
    }

    public int sendBookstorePath(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookstoreRequest.pathRequest(str), callback);
    }

    public int sendRecordReadTime(TaskListener callback, String str, long l) {
        return sendWithCallbackDispatch(ReadRecordRequest.recordReadTime(str, l), callback);
    }

    public int sendSaveReadRecord(TaskListener callback, String str, ReadRecord readRecord) {
        return sendWithCallbackDispatch(ReadRecordRequest.saveRecord(str, readRecord), callback);
    }

    /**
     * The caller passes the range before the string, but saveRange takes the string first. For
     * example, sendSaveReadRange(cb, r, "x") submits saveRange("x", r).
     */
    public int sendSaveReadRange(TaskListener callback, TimeRange timeRange, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.saveRange(str, timeRange), callback);
    }

    public int sendListReadRecords(TaskListener callback) {
        return sendWithCallbackDispatch(ReadRecordRequest.listRecords(), callback);
    }

    public int sendDeleteReadRecords(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.deleteRecords(str), callback);
    }

    public int sendFetchReadRecords(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.fetchRecords(str), callback);
    }

    /**
     * The caller passes the record before the string, but updateRecord takes the string first. For
     * example, sendUpdateReadRecord(cb, rec, "x") submits updateRecord("x", rec).
     */
    public int sendUpdateReadRecord(TaskListener callback, ReadRecord readRecord, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.updateRecord(str, readRecord), callback);
    }

    /**
     * The second and third arguments are swapped on the way in. For example, sendFeedback(cb, 1,
     * "p", "q", "r", "s") submits createFeedback(1, "q", "p", "r", "s").
     */
    public int sendFeedback(TaskListener callback, int i, String str, String str2, String str3, String str4) {
        return sendWithCallbackDispatch(FeedbackTask.createFeedback(i, str2, str, str3, str4), callback);
    }

    /**
     * Unlike sendFeedback, the strings go to createFeedbackWithoutLog in the order received.
     */
    public int sendFeedbackWithoutLog(TaskListener callback, int i, String str, String str2, String str3) {
        return sendWithCallbackDispatch(FeedbackTask.createFeedbackWithoutLog(i, str, str2, str3), callback);
    }

    public int sendBookList(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookListTask.create(str), callback);
    }

    public int sendBookListPage(TaskListener callback, int i, String str) {
        return sendWithCallbackDispatch(BookListTask.createForPage(i, str), callback);
    }

    public int sendBookListRange(TaskListener callback, int i, int j, String str) {
        return sendWithCallbackDispatch(BookListTask.createForRange(i, j, str), callback);
    }

    public int sendBookListSorted(TaskListener callback, String str, int i) {
        return sendWithCallbackDispatch(BookListTask.createSorted(str, i), callback);
    }

    public int sendTagsLimited(TaskListener callback, int i, String str) {
        return sendWithCallbackDispatch(TagTask.createLimited(i, str), callback);
    }

    public int sendTagsByAuthor(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(TagTask.createByAuthor(str, str2), callback);
    }

    public int sendTagsByCategory(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(TagTask.createByCategory(str, str2), callback);
    }

    public int sendFetchReadLogs(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(NoteSyncTask.fetchReadLogs(strings), callback);
    }

    public int sendUploadProgress(TaskListener callback, ReadProgress readProgress) {
        return sendWithCallbackDispatch(NoteSyncTask.uploadProgress(readProgress), callback);
    }

    /**
     * Builds a BookmarkRequest even though the neighbouring wrappers use NoteSyncTask.
     */
    public int sendLoadBookmarks(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookmarkRequest.loadBookmarks(str), callback);
    }

    public int sendLoadLocalNotes(TaskListener callback, String str) {
        return sendWithCallbackDispatch(NoteSyncTask.loadLocalNotes(str), callback);
    }

    public int sendSyncBookNotes(TaskListener callback, long l, String str) {
        return sendWithCallbackDispatch(NoteSyncTask.syncBookNotes(l, str), callback);
    }

    public int sendUploadNoteTags(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(NoteSyncTask.uploadNoteTags(strings), callback);
    }

    public int sendDeleteBookNotes(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookNoteRequest.forBookDelete(str), callback);
    }

    public int sendLoadBookNotes(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookNoteRequest.forBookLoad(str), callback);
    }

    public int sendPushBookNotes(TaskListener callback, String str) {
        return sendWithCallbackDispatch(NoteSyncTask.pushBookNotes(str), callback);
    }

    public int sendFetchBookNotes(TaskListener callback, long l, String str) {
        return sendWithCallbackDispatch(NoteSyncTask.fetchBookNotes(l, str), callback);
    }

    public int sendNotesForTag(TaskListener callback, long l) {
        return sendWithCallbackDispatch(BookNoteRequest.forTagId(l), callback);
    }

    public int sendSaveTag(TaskListener callback, BookTag bookTag) {
        return sendWithCallbackDispatch(BookNoteRequest.forTagSave(bookTag), callback);
    }

    public int sendSyncTagDeletions(TaskListener callback, String str) {
        return sendWithCallbackDispatch(NoteSyncTask.syncTagDeletions(str), callback);
    }

    public int sendOcrImage(TaskListener callback, String str) {
        return sendWithCallbackDispatch(OcrRequest.forImage(str), callback);
    }

    public int sendNoArgP(TaskListener callback) {
        return sendWithCallbackDispatch(PayRequest.forItems(), callback);
    }

    public int sendLongIntName(TaskListener callback, long l, int i, String str) {
        return sendWithCallbackDispatch(PayRequest.forParams(l, i, str), callback);
    }

    public int sendByNameJ(TaskListener callback, String str) {
        return sendWithCallbackDispatch(PayRequest.forList(str), callback);
    }

    public int sendTagSearch(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(BookSearchTask.createTagSearch(str, str2), callback);
    }

    public int sendTextSearch(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(BookSearchTask.createTextSearch(str, str2), callback);
    }

    public int sendPageBitmap(TaskListener callback, long l, int i) {
        return sendWithCallbackDispatch(BitmapTask.createPage(l, i), callback);
    }

    public int sendCoverBitmap(TaskListener callback, long l, int i, Bitmap bitmap) {
        return sendWithCallbackDispatch(BitmapTask.createCover(l, i, bitmap), callback);
    }

    public int sendQuoteCardBitmap(TaskListener callback, QuoteShareCard quoteShareCard, long l, int i) {
        return sendWithCallbackDispatch(BitmapTask.createFromBook(quoteShareCard, l, i), callback);
    }

    public int sendWeiboUserInfo(TaskListener callback) {
        return sendWithCallbackDispatch(AccountRequest.weiboUserInfo(), callback);
    }

    public int sendWeixinUserInfo(TaskListener callback) {
        return sendWithCallbackDispatch(AccountRequest.weixinUserInfo(), callback);
    }

    public int sendPhoneStatus(TaskListener callback, String str) {
        return sendWithCallbackDispatch(AccountRequest.forPhoneStatus(str), callback);
    }

    public int sendCheckUsername(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newCheckUsernameTask(), callback);
    }

    public int sendReaderList(TaskListener callback, String str, int i, int j, int k) {
        return sendWithCallbackDispatch(ReaderListRequest.newReaderList(str, i, j, k), callback);
    }

    public int sendFollowedReaderList(TaskListener callback, String str, int i, int j, int k) {
        return sendWithCallbackDispatch(ReaderListRequest.newFollowedReaderList(str, i, j, k), callback);
    }

    public int sendYunxinAccount(TaskListener callback) {
        return sendWithCallbackDispatch(UserInfoRequest.ofYunxinAccount(), callback);
    }

    public int sendUserInfos(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(UserInfoRequest.ofUserInfos(strings), callback);
    }

    public int sendFollow(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(FollowRequest.follow(strings), callback);
    }

    public int sendUnfollow(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(FollowRequest.unfollow(strings), callback);
    }

    public int sendHotLeaders(TaskListener callback) {
        return sendWithCallbackDispatch(FollowRequest.hotLeaders(), callback);
    }

    public int sendFollowUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(FollowRequest.fromUrl(str), callback);
    }

    public int sendFollowing(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(FollowRequest.following(str, str2), callback);
    }

    public int sendFollowers(TaskListener callback, String str, String str2) {
        return sendWithCallbackDispatch(FollowRequest.followers(str, str2), callback);
    }

    public int sendBindSign(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofBindSign(), callback);
    }

    public int sendMessageList(TaskListener callback, long l) {
        return sendWithCallbackDispatch(MessageRequest.ofMessageList(l), callback);
    }

    public int sendMessagePath(TaskListener callback, String str) {
        return sendWithCallbackDispatch(MessageRequest.ofPath(str), callback);
    }

    public int sendActionMessageList(TaskListener callback, long l, String str) {
        return sendWithCallbackDispatch(MessageRequest.ofActionMessageList(l, str), callback);
    }

    public int sendMessageUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(MessageRequest.ofUrl(str), callback);
    }

    public int sendMessageCount(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofMessageCount(), callback);
    }

    public int sendActionMessageCount(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofActionMessageCount(), callback);
    }

    public int sendFetchNotify(TaskListener callback) {
        return sendWithCallbackDispatch(NotifySettingRequest.newFetchNotify(), callback);
    }

    public int sendAllNotify(TaskListener callback, boolean b) {
        return sendWithCallbackDispatch(NotifySettingRequest.setAllNotify(b), callback);
    }

    public int sendCommentReplyNotify(TaskListener callback, boolean b) {
        return sendWithCallbackDispatch(NotifySettingRequest.setCommentReplyNotify(b), callback);
    }

    public int sendLikeNotify(TaskListener callback, boolean b) {
        return sendWithCallbackDispatch(NotifySettingRequest.setLikeNotify(b), callback);
    }

    public int sendImNotify(TaskListener callback, boolean b) {
        return sendWithCallbackDispatch(NotifySettingRequest.setImNotify(b), callback);
    }

    public int sendNotifyConfig(TaskListener callback, boolean b1, boolean b2, boolean b3, boolean b4) {
        return sendWithCallbackDispatch(NotifySettingRequest.saveNotifyConfig(b1, b2, b3, b4), callback);
    }

    public int sendRecentMessage(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofRecentMessage(), callback);
    }

    public int sendFetchBookList(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookListRequest.fetchList(str), callback);
    }

    public int sendFetchBookListByKey(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookListRequest.fetchListByKey(str), callback);
    }

    public int sendSaveBookListEntries(TaskListener callback, BLEntity blEntity, List<BLIEntity> blis) {
        return sendWithCallbackDispatch(BookListRequest.saveEntries(blEntity, blis), callback);
    }

    public int sendDeleteBookLists(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(BookListRequest.deleteLists(strings), callback);
    }

    public int sendFetchBookListEntries(TaskListener callback, long l) {
        return sendWithCallbackDispatch(BookListRequest.fetchEntries(l), callback);
    }

    public int sendFetchBookListEntryPage(TaskListener callback, long l, int i, int j) {
        return sendWithCallbackDispatch(BookListRequest.fetchEntryPage(l, i, j), callback);
    }

    public int sendFetchBookListsByIds(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(BookListRequest.fetchListsByIds(strings), callback);
    }

    public int sendSaveBookList(TaskListener callback, BLEntity blEntity) {
        return sendWithCallbackDispatch(BookListRequest.saveList(blEntity), callback);
    }

    public int sendAddBookListEntries(TaskListener callback, long l, List<BLIEntity> blis) {
        return sendWithCallbackDispatch(BookListRequest.addEntries(l, blis), callback);
    }

    public int sendRemoveBookListEntries(TaskListener callback, long l, List<Long> longs) {
        return sendWithCallbackDispatch(BookListRequest.removeEntries(l, longs), callback);
    }

    public int sendDeleteBookListEntries(TaskListener callback, long l) {
        return sendWithCallbackDispatch(BookListRequest.deleteEntries(l), callback);
    }

    public int sendRemoveBookListEntryIds(TaskListener callback, List<Long> longs) {
        return sendWithCallbackDispatch(BookListRequest.removeEntryIds(longs), callback);
    }

    /**
     * The scope is passed first and the string second, the reverse of this method's parameters.
     * For example, sendSetVisibility(cb, "x", s) submits setVisibility(s, "x").
     */
    public int sendSetVisibility(TaskListener callback, String str, VisibilityScope visibilityScope) {
        return sendWithCallbackDispatch(VisibilityRequest.setVisibility(visibilityScope, str), callback);
    }

    /**
     * Same reordering as sendSetVisibility: clearVisibility receives the scope first.
     */
    public int sendClearVisibility(TaskListener callback, String str, VisibilityScope visibilityScope) {
        return sendWithCallbackDispatch(VisibilityRequest.clearVisibility(visibilityScope, str), callback);
    }

    public int sendBookStateSync(TaskListener callback, List<BLWrapper> wrappers, String str) {
        return sendWithCallbackDispatch(BookStateSyncTransaction.createForWrappers(wrappers, str), callback);
    }

    public int sendUploadImage(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ImageUploadTask.newUploadImageTask(str), callback);
    }

    public int sendResolveImageUrls(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(ImageUploadTask.newResolveImageUrlsTask(strings), callback);
    }

    public int sendActivitiesByIds(TaskListener callback, List<String> strings) {
        return sendWithCallbackDispatch(RelatedBookRequest.fetchActivitiesByIds(strings), callback);
    }

    public int sendBookReviews(TaskListener callback, String str) {
        return sendWithCallbackDispatch(RelatedBookRequest.fetchBookReviews(str), callback);
    }

    public int sendRelatedBooks(TaskListener callback, String str) {
        return sendWithCallbackDispatch(RelatedBookRequest.fetchRelatedBooks(str), callback);
    }

    public int sendSaveReview(TaskListener callback, BookReviewWrapper bookReviewWrapper, boolean b) {
        return sendWithCallbackDispatch(BookReviewRequest.save(bookReviewWrapper, b), callback);
    }

    /**
     * Unlike the visibility wrappers, search takes the string first and the scope second, matching
     * this method's parameters.
     */
    public int sendSearchReviews(TaskListener callback, String str, VisibilityScope visibilityScope) {
        return sendWithCallbackDispatch(BookReviewRequest.search(str, visibilityScope), callback);
    }

    public int sendReviewsByUrl(TaskListener callback, String str) {
        return sendWithCallbackDispatch(BookReviewRequest.byUrl(str), callback);
    }

    public int sendDeleteReviews(TaskListener callback, List<Long> longs) {
        return sendWithCallbackDispatch(BookReviewRequest.delete(longs), callback);
    }

    public int sendSubscribeReviews(TaskListener callback, List<Long> longs) {
        return sendWithCallbackDispatch(BookReviewRequest.subscribe(longs), callback);
    }

    public int sendReviewDetail(TaskListener callback, long l) {
        return sendWithCallbackDispatch(BookReviewRequest.detail(l), callback);
    }

    public int sendLoadReviewDraft(TaskListener callback, boolean b) {
        return sendWithCallbackDispatch(BookReviewRequest.loadDraft(b), callback);
    }

    public int sendDeleteReviewDraft(TaskListener callback, boolean b) {
        return sendWithCallbackDispatch(BookReviewRequest.deleteDraft(b), callback);
    }

    /**
     * From here on, several wrappers take a CallbackDispatcher instead of a plain TaskListener. It
     * is stored on the task through the same setListener call as any other listener.
     */
    public int sendDeviceShelf(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(BookShelfTask.ofDevice(str), callback);
    }

    public int sendFollowerCount(CallbackDispatcher callback, long l) {
        return sendWithCallbackDispatch(FollowRequest.followerCount(l), callback);
    }

    public int sendAlertMessage(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(AlertMessageRequest.newAlertMessage(), callback);
    }

    public int sendFontList(TaskListener callback) {
        return sendWithCallbackDispatch(FontDownloadTransaction.createFontList(), callback);
    }

    public int sendFontDownload(TaskListener callback, long l, String str) {
        return sendWithCallbackDispatch(FontDownloadTransaction.createFontDownload(l, str), callback);
    }

    public int sendQuestionList(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(QuestionRequest.forQuestionList(str), callback);
    }

    public int sendQuestionUrlList(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(QuestionRequest.forUrlList(str), callback);
    }

    public int sendQuestionsAtOffset(CallbackDispatcher callback, String str, String str2, int i) {
        return sendWithCallbackDispatch(QuestionRequest.forOffset(str, str2, i), callback);
    }

    public int sendQuestionNextPage(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(QuestionRequest.forNextPage(str), callback);
    }

    public int sendQuestionPageUrl(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(QuestionRequest.forPageUrl(str), callback);
    }

    public int sendQuestionCount(CallbackDispatcher callback, String str, String str2, long l) {
        return sendWithCallbackDispatch(QuestionRequest.forCount(str, str2, l), callback);
    }

    public int sendAddQuestion(CallbackDispatcher callback, String str, String str2, String str3) {
        return sendWithCallbackDispatch(QuestionRequest.forAddQuestion(str, str2, str3), callback);
    }

    public int sendAddQuestionFull(CallbackDispatcher callback, String str, String str2, String str3, String str4, String str5, String str6) {
        return sendWithCallbackDispatch(QuestionRequest.forAddQuestionFull(str, str2, str3, str4, str5, str6), callback);
    }

    public int sendQuestionDetail(CallbackDispatcher callback, long l) {
        return sendWithCallbackDispatch(QuestionRequest.forDetail(l), callback);
    }

    public int sendInviteList(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(QuestionRequest.forInviteList(str), callback);
    }

    public int sendUrlInvites(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(QuestionRequest.forUrlInvites(str), callback);
    }

    public int sendAnswerList(CallbackDispatcher callback, String str, long l, String str2) {
        return sendWithCallbackDispatch(AnswerTask.createList(str, l, str2), callback);
    }

    public int sendAnswersFromUrl(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(AnswerTask.createFromUrl(str), callback);
    }

    public int sendPublishAnswer(CallbackDispatcher callback, AnswerWrapper answerWrapper, boolean b) {
        return sendWithCallbackDispatch(AnswerTask.createPublish(answerWrapper, b), callback);
    }

    public int sendAnswerReplies(CallbackDispatcher callback, long l, int i) {
        return sendWithCallbackDispatch(CommentRequest.listAnswerReplies(l, i), callback);
    }

    public int sendAddAnswerComment(CallbackDispatcher callback, String str, String str2) {
        return sendWithCallbackDispatch(CommentRequest.addAnswerComment(str, str2), callback);
    }

    public int sendReplyAnswerComment(CallbackDispatcher callback, long l, String str) {
        return sendWithCallbackDispatch(CommentRequest.replyAnswerComment(l, str), callback);
    }

    public int sendDeleteAnswer(CallbackDispatcher callback, long l) {
        return sendWithCallbackDispatch(AnswerTask.createDelete(l), callback);
    }

    public int sendDeleteAnswerComment(TaskListener callback, long l) {
        return sendWithCallbackDispatch(CommentRequest.deleteAnswerComment(l), callback);
    }

    public int sendAnswerCount(TaskListener callback, String str, long l1, long l2) {
        return sendWithCallbackDispatch(AnswerTask.createCount(str, l1, l2), callback);
    }

    public int sendBookAnswers(CallbackDispatcher callback, String str, String str2) {
        return sendWithCallbackDispatch(AnswerTask.createBookAnswers(str, str2), callback);
    }

    public int sendAnswerUrlPage(CallbackDispatcher callback, String str) {
        return sendWithCallbackDispatch(AnswerTask.createUrlPage(str), callback);
    }

    public int sendCurrentUser(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(AnswerTask.createCurrentUser(), callback);
    }

    public int sendLoginCheck(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(AnswerTask.createLoginCheck(), callback);
    }

    /**
     * The two strings are swapped. For example, sendLike(cb, "a", "b") submits
     * LikeRequest.like("b", "a").
     */
    public int sendLike(CallbackDispatcher callback, String str, String str2) {
        return sendWithCallbackDispatch(LikeRequest.like(str2, str), callback);
    }

    /**
     * The strings are swapped and the two ints keep their order. For example,
     * sendListLikes(cb, "a", "b", 1, 2) submits listLikes("b", "a", 1, 2).
     */
    public int sendListLikes(CallbackDispatcher callback, String str, String str2, int i, int j) {
        return sendWithCallbackDispatch(LikeRequest.listLikes(str2, str, i, j), callback);
    }

    public int sendGiftList(CallbackDispatcher callback, int i, int j) {
        return sendWithCallbackDispatch(LikeRequest.giftList(i, j), callback);
    }

    public int sendStatReport(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(StatRequest.report(), callback);
    }
}
