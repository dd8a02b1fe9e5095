/*
 * Turns each app-level request into a task object and submits it to one shared executor, giving
 * the caller back a serial number. getInstance lazily builds a single manager; its constructor
 * wires a TaskExecutor, a RequestQueue and a RequestDispatcher that the executor calls back into.
 * Each public send method builds its task through a static factory on a request or transaction
 * class and passes it to sendWithCallbackDispatch. That method attaches the caller's listener and
 * then calls send, which binds the task to the executor, submits it and returns its serial for use
 * with cancelTask. shutdown stops the executor and the queue and clears the singleton, so the next
 * getInstance builds a new set.
 */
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
 * Holds no per-request state. Its only instance fields are the executor and the queue, both built
 * once in the constructor. Because of that, the send methods differ only in which task factory
 * they call and which listener they attach.
 */
public class RequestManager {
    /**
     * Filled lazily by getInstance and set back to null by shutdown. While it is null, the next
     * getInstance call builds a new executor, queue and dispatcher instead of reusing the stopped
     * ones.
     */
    static RequestManager instance;
    /**
     * Receives every task that send submits and is also handed to each task through setExecutor.
     * cancelTask looks serials up here, so a serial returned by send only has meaning against this
     * manager's executor.
     */
    TaskExecutor taskExecutor;
    /**
     * Only the constructor and shutdown touch this queue directly. The send methods never use it;
     * it is reached through the dispatcher built next to it.
     */
    RequestQueue requestQueue;
    
    /**
     * Private, so getInstance is the only way to obtain a manager, which keeps all callers on one
     * executor and one queue.
     */
    private RequestManager() {
        taskExecutor = new TaskExecutor();
        // The queue is created here with the fixed argument 3, and nothing else in this class
        // reconfigures it.
        requestQueue = new RequestQueue(3);
        // The dispatcher needs both the executor and the queue, so it can only be built after both
        // fields are set. No field keeps it; it stays reachable only as the executor's callback.
        RequestDispatcher taskDispatcher = new RequestDispatcher(taskExecutor, requestQueue);
        // Registering the dispatcher as the executor's callback links the executor to the queue.
        // This must happen before any task is submitted. The private constructor guarantees that,
        // because no caller can reach the object until getInstance has returned it.
        taskExecutor.setCallback(taskDispatcher);
    }
    
    /**
     * Synchronized on the class, so two threads racing on the first call, or on the first call
     * after shutdown, still end up sharing one manager and one executor.
     */
    public synchronized static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Stops the executor before the queue, then clears the singleton. A caller that cached the old
     * reference still points at the stopped executor; only a caller that asks getInstance again
     * gets a fresh manager.
     */
    public void shutdown() {
        taskExecutor.shutdown();
        requestQueue.shutdown();
        instance = null;
    }

    /**
     * Accepts an HttpTask, which the call to send shows is also a BaseTask, and otherwise does
     * exactly what sendWithCallbackDispatch does. None of the public methods in this class route
     * through it.
     */
    protected int sendWithCallback(HttpTask task, TaskListener callback) {
        // The listener is attached before send submits the task, so the executor is never handed
        // the task without its callback.
        task.setListener(callback);
        return send(task);
    }
    
    /**
     * Common path for the public request methods below, whether they call it directly or, in the
     * paged bookstore case, through sendBookstorePagedEntry. Several of them pass a
     * CallbackDispatcher here, so that type must be usable wherever a TaskListener is declared.
     */
    protected int sendWithCallbackDispatch(BaseTask task, TaskListener callback) {
        // Attaching the listener first matters: if the order with send were reversed, the executor
        // could start the task before any listener was set.
        task.setListener(callback);
        return send(task);
    }
    
    /**
     * Public so that a caller that built its own task can submit it directly. Such a caller must
     * set any listener itself, because this method does not.
     */
    public int send(BaseTask task) {
        // The task is given its executor before submission, so it already holds that reference by
        // the time the executor handles it.
        task.setExecutor(taskExecutor);
        taskExecutor.submit(task);
        // The serial is read after submit and goes back unchanged through every send method. It is
        // the only handle a caller has for cancelTask.
        return task.getSerial();
    }

    /**
     * Passes the serial to this manager's own executor. That means a serial obtained from a
     * manager that has since been shut down is looked up in the stopped executor, not in the new
     * one.
     */
    public void cancelTask(int serial) {
        taskExecutor.cancelTask(serial);
    }
    
    /**
     * Each method from here on builds one task through a static factory, passes its arguments
     * through and returns the serial from sendWithCallbackDispatch. The comments below point out
     * where arguments are reordered, fixed, or routed to a factory the method name does not
     * suggest.
     */
    public int sendDictQuery(TaskListener callback, String word) {
        return sendWithCallbackDispatch(DictRequest.ofQuery(word), callback);
    }

    /**
     * The two cookie-clearing methods take nothing besides the listener. They differ only in which
     * UserAccountTask factory builds the task.
     */
    public int sendClearSessionCookies(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newClearSessionCookiesTask(), callback);
    }

    public int sendClearWebCookies(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newClearWebCookiesTask(), callback);
    }

    /**
     * bookId is a String here and in most book methods. sendReaderCount and sendPageBitmap,
     * further down, take it as a long.
     */
    public int sendBookInfo(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(BookInfoTask.createInfo(bookId), callback);
    }

    public int sendCatalog(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(CatalogTask.createCatalog(bookId), callback);
    }

    /**
     * The excluded chapter list and the index follow bookId in the order received, and this method
     * neither reads nor changes the list.
     */
    public int sendChapterDownload(TaskListener callback, String bookId, List<String> excludedChapters, int index) {
        return sendWithCallbackDispatch(ChapterDownloadTransaction.createForChapterIds(bookId, excludedChapters, index), callback);
    }

    public int sendInit(TaskListener callback) {
        return sendWithCallbackDispatch(InitRequest.create(), callback);
    }

    public int sendFileCache(TaskListener callback) {
        return sendWithCallbackDispatch(CacheFileRequest.newFileCache(), callback);
    }

    /**
     * The task comes from ExtraKeyTask.newExtraKeyTask and takes no arguments besides the
     * listener.
     */
    public int sendSync(TaskListener callback) {
        return sendWithCallbackDispatch(ExtraKeyTask.newExtraKeyTask(), callback);
    }

    /**
     * The search methods come in pairs. One builds a query from a keyword, and for most kinds also
     * a page size; the matching fromXUrl method builds a request from a single URL string, with no
     * keyword.
     */
    public int sendHotWords(TaskListener callback) {
        return sendWithCallbackDispatch(SearchRequest.hotWords(), callback);
    }

    public int sendSearchAll(TaskListener callback, String keyword) {
        return sendWithCallbackDispatch(SearchRequest.searchAll(keyword), callback);
    }

    /**
     * searchType and pageSize are passed in the order received. No default page size is applied
     * here, unlike in sendBookstorePagedEntryDefault.
     */
    public int sendSearchBook(TaskListener callback, String keyword, int searchType, int pageSize) {
        return sendWithCallbackDispatch(SearchRequest.searchBook(keyword, searchType, pageSize), callback);
    }

    public int sendBookSearchUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(SearchRequest.fromBookUrl(url), callback);
    }

    public int sendSearchUser(TaskListener callback, String keyword, int pageSize) {
        return sendWithCallbackDispatch(SearchRequest.searchUser(keyword, pageSize), callback);
    }

    public int sendUserSearchUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(SearchRequest.fromUserUrl(url), callback);
    }

    public int sendSearchReview(TaskListener callback, String keyword, int pageSize) {
        return sendWithCallbackDispatch(SearchRequest.searchReview(keyword, pageSize), callback);
    }

    public int sendReviewSearchUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(SearchRequest.fromReviewUrl(url), callback);
    }

    public int sendSearchQuestion(TaskListener callback, String keyword, int pageSize) {
        return sendWithCallbackDispatch(SearchRequest.searchQuestion(keyword, pageSize), callback);
    }

    public int sendQuestionSearchUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(SearchRequest.fromQuestionUrl(url), callback);
    }

    /**
     * preferCache and chapterIds go straight to QuickViewTransaction, and this method does not
     * inspect the list.
     */
    public int sendQuickView(TaskListener callback, String bookId, boolean preferCache, List<String> chapterIds) {
        return sendWithCallbackDispatch(QuickViewTransaction.createForQuickView(bookId, preferCache, chapterIds), callback);
    }

    /**
     * Builds a BookInfoTransaction, not the BookInfoTask that sendBookInfo uses, so these two
     * methods submit different task types for the same bookId.
     */
    public int sendBookInfoTransaction(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(BookInfoTransaction.createForBook(bookId), callback);
    }

    /**
     * The login, logout and exchange methods take only the listener, so every call to one of them
     * submits an equivalent task.
     */
    public int sendLoginToken(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newLoginTokenTask(), callback);
    }

    public int sendLogout(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newLogoutTask(), callback);
    }

    public int sendExchangeLogin(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newExchangeLoginTask(), callback);
    }

    /**
     * userName comes before nickName. Both are Strings, so swapping them at a call site still
     * compiles but sends the wrong values.
     */
    public int sendRegister(TaskListener callback, String userName, String nickName) {
        return sendWithCallbackDispatch(UserAccountTask.newRegisterTask(userName, nickName), callback);
    }

    /**
     * Builds its task from UserAccountTask, while sendUserInfos further down uses UserInfoRequest.
     * The similar names hide two different task sources.
     */
    public int sendUserInfo(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newUserInfoTask(), callback);
    }

    public int sendAccounts(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newAccountsTask(), callback);
    }

    /**
     * accountType is an int here. sendUnbindAccount also needs the String accountId, which it
     * places before the type.
     */
    public int sendBindAccount(TaskListener callback, int accountType) {
        return sendWithCallbackDispatch(UserAccountTask.newBindAccountTask(accountType), callback);
    }

    public int sendUnbindAccount(TaskListener callback, String accountId, int accountType) {
        return sendWithCallbackDispatch(UserAccountTask.newUnbindAccountTask(accountId, accountType), callback);
    }

    /**
     * All eight profile fields are forwarded by position, and seven of them are Strings. The order
     * here must therefore match newUpdateProfileTask exactly, because a swapped pair compiles
     * silently.
     */
    public int sendUpdateProfile(TaskListener callback, String userName, String nickName, int gender, String imageUrl, String introduction, String authTitle, String authDescription, String backgroundUrl) {
        return sendWithCallbackDispatch(UserAccountTask.newUpdateProfileTask(userName, nickName, gender, imageUrl, introduction, authTitle, authDescription, backgroundUrl), callback);
    }

    public int sendSnsInfo(TaskListener callback, String uuid) {
        return sendWithCallbackDispatch(UserAccountTask.newSnsInfoTask(uuid), callback);
    }

    public int sendBackground(TaskListener callback, String backgroundUrl) {
        return sendWithCallbackDispatch(UserAccountTask.newBackgroundTask(backgroundUrl), callback);
    }

    /**
     * The comment methods take either a long comment id (replies, deletes, praise, detail) or a
     * String resourceId, sometimes with a type string (listing, counting, adding).
     */
    public int sendReplyBookComment(TaskListener callback, long id, String content) {
        return sendWithCallbackDispatch(CommentRequest.replyBookComment(id, content), callback);
    }

    public int sendDeleteComment(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.deleteComment(id), callback);
    }

    public int sendListReplies(TaskListener callback, long id, int replyPageSize) {
        return sendWithCallbackDispatch(CommentRequest.listReplies(id, replyPageSize), callback);
    }

    public int sendAddBookListComment(TaskListener callback, String resourceId, String content) {
        return sendWithCallbackDispatch(CommentRequest.addBookListComment(resourceId, content), callback);
    }

    public int sendReplyBookListComment(TaskListener callback, long id, String content) {
        return sendWithCallbackDispatch(CommentRequest.replyBookListComment(id, content), callback);
    }

    public int sendPraiseComment(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.praiseComment(id), callback);
    }

    /**
     * Book-list comments are addressed by resourceId alone. The general comment methods further
     * down also need a type string.
     */
    public int sendListBookListComments(TaskListener callback, String resourceId) {
        return sendWithCallbackDispatch(CommentRequest.listBookListComments(resourceId), callback);
    }

    /**
     * sendListCommentsByUrl and sendCommentsByUrl both take only a URL but call different
     * factories, listCommentsByUrl and commentsByUrl.
     */
    public int sendListCommentsByUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(CommentRequest.listCommentsByUrl(url), callback);
    }

    public int sendCountBookListComments(TaskListener callback, String resourceId) {
        return sendWithCallbackDispatch(CommentRequest.countBookListComments(resourceId), callback);
    }

    public int sendListComments(TaskListener callback, String resourceId, String type) {
        return sendWithCallbackDispatch(CommentRequest.listComments(resourceId, type), callback);
    }

    public int sendCommentsByUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(CommentRequest.commentsByUrl(url), callback);
    }

    /**
     * The order is resourceId, type, then content. The reply variant below puts content before
     * type, and both pass their arguments in the order they receive them.
     */
    public int sendAddComment(TaskListener callback, String resourceId, String type, String content) {
        return sendWithCallbackDispatch(CommentRequest.addComment(resourceId, type, content), callback);
    }

    /**
     * content comes before type here. For example, sendReplyComment(cb, 7, "hi", "t") submits
     * replyComment(7, "hi", "t").
     */
    public int sendReplyComment(TaskListener callback, long id, String content, String type) {
        return sendWithCallbackDispatch(CommentRequest.replyComment(id, content, type), callback);
    }

    /**
     * Takes the same long id as sendPraiseComment; the two differ only in the factory called.
     */
    public int sendPraiseCommentById(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.praiseCommentById(id), callback);
    }

    public int sendCountComments(TaskListener callback, String resourceId, String type) {
        return sendWithCallbackDispatch(CommentRequest.countComments(resourceId, type), callback);
    }

    /**
     * detailChild is passed through unchanged as the second factory argument.
     */
    public int sendCommentDetail(TaskListener callback, long commentId, boolean detailChild) {
        return sendWithCallbackDispatch(CommentRequest.commentDetail(commentId, detailChild), callback);
    }

    /**
     * Builds a SaveEntityTransaction from the given payload. Any TypedPayload is accepted, and
     * this method does not check it.
     */
    public int sendLocalMessage(TaskListener callback, TypedPayload message) {
        return sendWithCallbackDispatch(SaveEntityTransaction.of(message), callback);
    }

    /**
     * Both cache methods use ClearCacheTransaction. The size query and the clearing task come from
     * the same class through different factories.
     */
    public int sendClearCache(TaskListener callback) {
        return sendWithCallbackDispatch(ClearCacheTransaction.clearCache(), callback);
    }

    public int sendCacheSize(TaskListener callback) {
        return sendWithCallbackDispatch(ClearCacheTransaction.cacheSizeRequest(), callback);
    }

    /**
     * syncTime is passed through as a long, without conversion or clamping.
     */
    public int sendShelfSync(TaskListener callback, long syncTime) {
        return sendWithCallbackDispatch(BookShelfTask.ofSync(syncTime), callback);
    }

    public int sendShelfUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(BookShelfTask.ofUrl(url), callback);
    }

    /**
     * The upload, add and delete shelf methods share the signature (syncType, list of BookState)
     * and differ only in factory. Picking the wrong one at a call site still compiles.
     */
    public int sendUploadBooks(TaskListener callback, int syncType, List<BookState> books) {
        return sendWithCallbackDispatch(BookShelfTask.ofUploadBooks(syncType, books), callback);
    }

    /**
     * local and remote are two independent flags handed to ofShelf in that order, after syncType.
     */
    public int sendShelf(TaskListener callback, int syncType, boolean local, boolean remote) {
        return sendWithCallbackDispatch(BookShelfTask.ofShelf(syncType, local, remote), callback);
    }

    public int sendAddBooks(TaskListener callback, int syncType, List<BookState> books) {
        return sendWithCallbackDispatch(BookShelfTask.ofAddBooks(syncType, books), callback);
    }

    public int sendDeleteBooks(TaskListener callback, int syncType, List<BookState> books) {
        return sendWithCallbackDispatch(BookShelfTask.ofDeleteBooks(syncType, books), callback);
    }

    /**
     * from and to are passed in the order received, so swapping them at the call site reverses the
     * swap request.
     */
    public int sendSwapBooks(TaskListener callback, BookState from, BookState to) {
        return sendWithCallbackDispatch(BookShelfTask.ofSwap(from, to), callback);
    }

    /**
     * The author methods take either an authorId or a URL; the URL variant goes through
     * createByUrl with nothing else.
     */
    public int sendAuthorInfo(TaskListener callback, String authorId) {
        return sendWithCallbackDispatch(AuthorTask.createInfo(authorId), callback);
    }

    public int sendAuthorBooks(TaskListener callback, String authorId) {
        return sendWithCallbackDispatch(AuthorTask.createBooks(authorId), callback);
    }

    public int sendAuthorUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(AuthorTask.createByUrl(url), callback);
    }

    /**
     * bookId is a long here, so a caller holding the String form used by most other book methods
     * must convert it first.
     */
    public int sendReaderCount(TaskListener callback, long bookId, int type) {
        return sendWithCallbackDispatch(BookReaderRequest.countByType(bookId, type), callback);
    }

    /**
     * The list of type codes is forwarded whole, so one request can cover several types at once,
     * where sendReaderCount covers one.
     */
    public int sendReaderCounts(TaskListener callback, long bookId, List<Integer> types) {
        return sendWithCallbackDispatch(BookReaderRequest.countByTypes(bookId, types), callback);
    }

    /**
     * The ShelfRequest recommend lists each have a NextPage counterpart that takes only the next
     * URL.
     */
    public int sendUserRecommends(TaskListener callback, String userId) {
        return sendWithCallbackDispatch(ShelfRequest.userRecommends(userId), callback);
    }

    public int sendUserRecommendsNextPage(TaskListener callback, String nextUrl) {
        return sendWithCallbackDispatch(ShelfRequest.userRecommendsNextPage(nextUrl), callback);
    }

    /**
     * All five filters are forwarded by position: time and count are numbers, sync and withBooks
     * are flags, and type is a string.
     */
    public int sendFollowedRecommends(TaskListener callback, long time, boolean sync, int count, boolean withBooks, String type) {
        return sendWithCallbackDispatch(ShelfRequest.followedRecommends(time, sync, count, withBooks, type), callback);
    }

    public int sendFollowedRecommendsNextPage(TaskListener callback, String nextUrl) {
        return sendWithCallbackDispatch(ShelfRequest.followedRecommendsNextPage(nextUrl), callback);
    }

    /**
     * Same request as sendAddRecommendFull with an empty string as the fourth argument. For example,
     * sendAddRecommend(cb, "a", "b", "c") submits addRecommend("a", "b", "c", "").
     */
    public int sendAddRecommend(TaskListener callback, String resourceId, String resourceType, String content) {
        return sendWithCallbackDispatch(ShelfRequest.addRecommend(resourceId, resourceType, content, ""), callback);
    }

    /**
     * extra is passed exactly as given, including null if the caller supplies it; only
     * sendAddRecommend replaces it with a fixed value.
     */
    public int sendAddRecommendFull(TaskListener callback, String resourceId, String resourceType, String content, String extra) {
        return sendWithCallbackDispatch(ShelfRequest.addRecommend(resourceId, resourceType, content, extra), callback);
    }

    /**
     * Takes the recommend ids as Strings, while sendPraiseRecommend and sendRecommendDetail take a
     * single long id.
     */
    public int sendDeleteRecommends(TaskListener callback, List<String> recommendIds) {
        return sendWithCallbackDispatch(ShelfRequest.deleteRecommends(recommendIds), callback);
    }

    public int sendPraiseRecommend(TaskListener callback, long recommendId) {
        return sendWithCallbackDispatch(ShelfRequest.praiseRecommend(recommendId), callback);
    }

    /**
     * content comes before the image URL list. No single-image form exists, so one image must be
     * wrapped in a list.
     */
    public int sendAddImageRecommend(TaskListener callback, String content, List<String> imageUrls) {
        return sendWithCallbackDispatch(ShelfRequest.addImageRecommend(content, imageUrls), callback);
    }

    /**
     * time, all and type follow the pattern of sendFollowedRecommends, but without sync, count or
     * withBooks.
     */
    public int sendFollowedRecommendCount(TaskListener callback, long time, boolean all, String type) {
        return sendWithCallbackDispatch(ShelfRequest.followedRecommendCount(time, all, type), callback);
    }

    public int sendRecommendDetail(TaskListener callback, long recommendId) {
        return sendWithCallbackDispatch(ShelfRequest.recommendDetail(recommendId), callback);
    }

    /**
     * The bookstore methods build BookstoreRequest tasks addressed by module and entry ids or by a
     * URL.
     */
    public int sendBookstoreContent(TaskListener callback) {
        return sendWithCallbackDispatch(BookstoreRequest.contentRequest(), callback);
    }

    /**
     * moduleId is a long here but a String in sendBookstoreEntry and the paged variants, so the
     * same module may need converting depending on which method is used.
     */
    public int sendBookstoreModule(TaskListener callback, long moduleId, String moduleType) {
        return sendWithCallbackDispatch(BookstoreRequest.moduleRequest(moduleId, moduleType), callback);
    }

    /**
     * url comes before moduleType, and both go to subjectRequest in that order.
     */
    public int sendBookstoreSubject(TaskListener callback, String url, String moduleType) {
        return sendWithCallbackDispatch(BookstoreRequest.subjectRequest(url, moduleType), callback);
    }

    public int sendBookstoreEntry(TaskListener callback, String moduleId, String entryId) {
        return sendWithCallbackDispatch(BookstoreRequest.entryRequest(moduleId, entryId), callback);
    }

    public int sendBookstoreUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(BookstoreRequest.urlRequest(url), callback);
    }

    /**
     * Fixes the last argument of pagedEntryRequest at 20. For example, sendBookstorePagedEntryDefault(cb,
     * "a", "b") submits the same task as sendBookstorePagedEntry(cb, "a", "b", 20).
     */
    public int sendBookstorePagedEntryDefault(TaskListener callback, String moduleId, String entryId) {
        return sendBookstorePagedEntry(callback, moduleId, entryId, 20);
    }

    /**
     * Called from outside as well as from sendBookstorePagedEntryDefault. pageSize is forwarded
     * without any bounds check.
     */
    public int sendBookstorePagedEntry(TaskListener callback, String moduleId, String entryId, int pageSize) {
        return sendWithCallbackDispatch(BookstoreRequest.pagedEntryRequest(moduleId, entryId, pageSize), callback);
    }

    /**
     * sendBookstoreUrl, sendBookstoreAlternateUrl and sendBookstorePath each take one URL and
     * differ only in the BookstoreRequest factory they call.
     */
    public int sendBookstoreAlternateUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(BookstoreRequest.alternateUrlRequest(url), callback);
    }

    /**
     * Same (moduleId, entryId) pair as sendBookstoreEntry, but built through entryPageRequest.
     */
    public int sendBookstoreEntryPage(TaskListener callback, String moduleId, String entryId) {
        return sendWithCallbackDispatch(BookstoreRequest.entryPageRequest(moduleId, entryId), callback);
    }

    public int sendBookstorePath(TaskListener callback, String url) {
        return sendWithCallbackDispatch(BookstoreRequest.pathRequest(url), callback);
    }

    /**
     * The string and the long go to recordReadTime in the order received.
     */
    public int sendNameLong(TaskListener callback, String str, long l) {
        return sendWithCallbackDispatch(ReadRecordRequest.recordReadTime(str, l), callback);
    }

    /**
     * The string and the ReadRecord keep their order on the way to saveRecord.
     */
    public int sendNameEntity(TaskListener callback, String str, ReadRecord readRecord) {
        return sendWithCallbackDispatch(ReadRecordRequest.saveRecord(str, readRecord), callback);
    }

    /**
     * The arguments arrive as (TimeRange, String), but saveRange receives (String, TimeRange). For
     * example, sendEntityName(cb, r, "k") submits saveRange("k", r).
     */
    public int sendEntityName(TaskListener callback, TimeRange timeRange, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.saveRange(str, timeRange), callback);
    }

    /**
     * listRecords takes no arguments, so every call submits an equivalent request.
     */
    public int sendNoArgO(TaskListener callback) {
        return sendWithCallbackDispatch(ReadRecordRequest.listRecords(), callback);
    }

    /**
     * sendByNameZ and sendByNameA both take one string and differ only in factory, deleteRecords
     * here and fetchRecords below.
     */
    public int sendByNameZ(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.deleteRecords(str), callback);
    }

    public int sendByNameA(TaskListener callback, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.fetchRecords(str), callback);
    }

    /**
     * The string moves to the front, just as in sendEntityName. For example, sendEntityNameAlt(cb,
     * rec, "k") submits updateRecord("k", rec).
     */
    public int sendEntityNameAlt(TaskListener callback, ReadRecord readRecord, String str) {
        return sendWithCallbackDispatch(ReadRecordRequest.updateRecord(str, readRecord), callback);
    }

    /**
     * The second and third arguments are swapped on the way in. For example, sendFeedback(cb, 1,
     * "p", "q", "r", "s") submits createFeedback(1, "q", "p", "r", "s").
     */
    public int sendFeedback(TaskListener callback, int type, String content, String contactInfo, String remark, String imagePath) {
        return sendWithCallbackDispatch(FeedbackTask.createFeedback(type, contactInfo, content, remark, imagePath), callback);
    }

    /**
     * Unlike sendFeedback, the strings go to createFeedbackWithoutLog in the order received.
     */
    public int sendFeedbackWithoutLog(TaskListener callback, int type, String content, String resourceId, String resourceType) {
        return sendWithCallbackDispatch(FeedbackTask.createFeedbackWithoutLog(type, content, resourceId, resourceType), callback);
    }

    /**
     * The grouping methods narrow step by step. By year needs only bookId, by month adds year, and
     * by day adds year and month. Each time component comes before bookId.
     */
    public int sendNoteGroupsByYear(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(BookListTask.groupByYear(bookId), callback);
    }

    public int sendNoteGroupsByMonth(TaskListener callback, int year, String bookId) {
        return sendWithCallbackDispatch(BookListTask.groupByMonth(year, bookId), callback);
    }

    public int sendNoteGroupsByDay(TaskListener callback, int year, int month, String bookId) {
        return sendWithCallbackDispatch(BookListTask.groupByDay(year, month, bookId), callback);
    }

    /**
     * sortType follows bookId here, the reverse of the month and day methods, where the numbers
     * come first.
     */
    public int sendNoteGroupsByChapter(TaskListener callback, String bookId, int sortType) {
        return sendWithCallbackDispatch(BookListTask.groupByChapter(bookId, sortType), callback);
    }

    /**
     * limit comes first and keyword second. The other two tag methods take a string filter first
     * and keyword second.
     */
    public int sendTagsLimited(TaskListener callback, int limit, String keyword) {
        return sendWithCallbackDispatch(TagTask.createLimited(limit, keyword), callback);
    }

    public int sendTagsByAuthor(TaskListener callback, String author, String keyword) {
        return sendWithCallbackDispatch(TagTask.createByAuthor(author, keyword), callback);
    }

    public int sendTagsByCategory(TaskListener callback, String category, String keyword) {
        return sendWithCallbackDispatch(TagTask.createByCategory(category, keyword), callback);
    }

    /**
     * The NoteSyncTask methods take either a list of ids, one bookId, a bookId with a
     * lastSyncTime, or a ReadProgress object, depending on the factory.
     */
    public int sendFetchReadLogs(TaskListener callback, List<String> bookIds) {
        return sendWithCallbackDispatch(NoteSyncTask.fetchReadLogs(bookIds), callback);
    }

    public int sendUploadProgress(TaskListener callback, ReadProgress progress) {
        return sendWithCallbackDispatch(NoteSyncTask.uploadProgress(progress), callback);
    }

    /**
     * Builds its task through BookmarkRequest rather than NoteSyncTask, though it takes the same
     * single bookId as its neighbours.
     */
    public int sendLoadBookmarks(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(BookmarkRequest.loadBookmarks(bookId), callback);
    }

    public int sendLoadLocalNotes(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(NoteSyncTask.loadLocalNotes(bookId), callback);
    }

    /**
     * sendSyncBookNotes and sendFetchBookNotes take identical arguments, lastSyncTime before
     * bookId, and differ only in the NoteSyncTask factory.
     */
    public int sendSyncBookNotes(TaskListener callback, long lastSyncTime, String bookId) {
        return sendWithCallbackDispatch(NoteSyncTask.syncBookNotes(lastSyncTime, bookId), callback);
    }

    public int sendFetchBookInfos(TaskListener callback, List<String> bookIds) {
        return sendWithCallbackDispatch(NoteSyncTask.fetchBookInfos(bookIds), callback);
    }

    /**
     * sendDeleteBookNotes and sendLoadBookNotes use BookNoteRequest, not NoteSyncTask, even though
     * sendLoadLocalNotes and sendPushBookNotes also take one bookId.
     */
    public int sendDeleteBookNotes(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(BookNoteRequest.forBookDelete(bookId), callback);
    }

    public int sendLoadBookNotes(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(BookNoteRequest.forBookLoad(bookId), callback);
    }

    public int sendPushBookNotes(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(NoteSyncTask.pushBookNotes(bookId), callback);
    }

    public int sendFetchBookNotes(TaskListener callback, long lastSyncTime, String bookId) {
        return sendWithCallbackDispatch(NoteSyncTask.fetchBookNotes(lastSyncTime, bookId), callback);
    }

    /**
     * tagId is a long, while sendSaveTag takes a whole BookTag object.
     */
    public int sendNotesForTag(TaskListener callback, long tagId) {
        return sendWithCallbackDispatch(BookNoteRequest.forTagId(tagId), callback);
    }

    public int sendSaveTag(TaskListener callback, BookTag tag) {
        return sendWithCallbackDispatch(BookNoteRequest.forTagSave(tag), callback);
    }

    public int sendSyncTagDeletions(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(NoteSyncTask.syncTagDeletions(bookId), callback);
    }

    /**
     * The image is identified only by its path string, which is passed on unchanged.
     */
    public int sendOcrImage(TaskListener callback, String imagePath) {
        return sendWithCallbackDispatch(OcrRequest.forImage(imagePath), callback);
    }

    /**
     * sendNoArgP, sendLongIntName and sendByNameJ all build PayRequest tasks. They differ in their
     * arguments: none, a long-int-string triple kept in order, and a single string.
     */
    public int sendNoArgP(TaskListener callback) {
        return sendWithCallbackDispatch(PayRequest.forItems(), callback);
    }

    public int sendLongIntName(TaskListener callback, long l, int i, String str) {
        return sendWithCallbackDispatch(PayRequest.forParams(l, i, str), callback);
    }

    public int sendByNameJ(TaskListener callback, String str) {
        return sendWithCallbackDispatch(PayRequest.forList(str), callback);
    }

    /**
     * Tag search and text search share (keyword, bookPath) and differ only in the BookSearchTask
     * factory.
     */
    public int sendTagSearch(TaskListener callback, String keyword, String bookPath) {
        return sendWithCallbackDispatch(BookSearchTask.createTagSearch(keyword, bookPath), callback);
    }

    public int sendTextSearch(TaskListener callback, String keyword, String bookPath) {
        return sendWithCallbackDispatch(BookSearchTask.createTextSearch(keyword, bookPath), callback);
    }

    /**
     * The bitmap methods identify their source differently: a long bookId with a page index, a
     * long tagId with a version and a QR Bitmap, or a QuoteShareCard with a position and an index.
     */
    public int sendPageBitmap(TaskListener callback, long bookId, int index) {
        return sendWithCallbackDispatch(BitmapTask.createPage(bookId, index), callback);
    }

    /**
     * The Bitmap is handed to createCover as it is. This method neither copies nor recycles it.
     */
    public int sendCoverBitmap(TaskListener callback, long tagId, int version, Bitmap qrCode) {
        return sendWithCallbackDispatch(BitmapTask.createCover(tagId, version, qrCode), callback);
    }

    public int sendQuoteCardBitmap(TaskListener callback, QuoteShareCard book, long position, int index) {
        return sendWithCallbackDispatch(BitmapTask.createFromBook(book, position, index), callback);
    }

    /**
     * The Weibo and Weixin user-info methods take only the listener and differ only in the
     * AccountRequest factory.
     */
    public int sendWeiboUserInfo(TaskListener callback) {
        return sendWithCallbackDispatch(AccountRequest.weiboUserInfo(), callback);
    }

    public int sendWeixinUserInfo(TaskListener callback) {
        return sendWithCallbackDispatch(AccountRequest.weixinUserInfo(), callback);
    }

    /**
     * params is a single string passed unchanged to forPhoneStatus.
     */
    public int sendPhoneStatus(TaskListener callback, String params) {
        return sendWithCallbackDispatch(AccountRequest.forPhoneStatus(params), callback);
    }

    public int sendCheckUsername(TaskListener callback) {
        return sendWithCallbackDispatch(UserAccountTask.newCheckUsernameTask(), callback);
    }

    /**
     * Both reader-list methods take bookId as a String, unlike sendReaderCount, followed by type,
     * page and pageSize in that order.
     */
    public int sendReaderList(TaskListener callback, String bookId, int type, int page, int pageSize) {
        return sendWithCallbackDispatch(ReaderListRequest.newReaderList(bookId, type, page, pageSize), callback);
    }

    public int sendFollowedReaderList(TaskListener callback, String bookId, int type, int page, int pageSize) {
        return sendWithCallbackDispatch(ReaderListRequest.newFollowedReaderList(bookId, type, page, pageSize), callback);
    }

    /**
     * Takes only the listener and builds its task from UserInfoRequest, the same class that
     * sendUserInfos uses below.
     */
    public int sendYunxinAccount(TaskListener callback) {
        return sendWithCallbackDispatch(UserInfoRequest.ofYunxinAccount(), callback);
    }

    public int sendUserInfos(TaskListener callback, List<String> uuids) {
        return sendWithCallbackDispatch(UserInfoRequest.ofUserInfos(uuids), callback);
    }

    /**
     * follow and unfollow take a list of user strings, so one call can cover several users. An
     * empty list is passed on as it is.
     */
    public int sendFollow(TaskListener callback, List<String> users) {
        return sendWithCallbackDispatch(FollowRequest.follow(users), callback);
    }

    public int sendUnfollow(TaskListener callback, List<String> users) {
        return sendWithCallbackDispatch(FollowRequest.unfollow(users), callback);
    }

    public int sendHotLeaders(TaskListener callback) {
        return sendWithCallbackDispatch(FollowRequest.hotLeaders(), callback);
    }

    /**
     * sendFollowUrl takes only a URL. The following and followers methods below take a uuid first
     * and a URL second.
     */
    public int sendFollowUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(FollowRequest.fromUrl(url), callback);
    }

    public int sendFollowing(TaskListener callback, String uuid, String url) {
        return sendWithCallbackDispatch(FollowRequest.following(uuid, url), callback);
    }

    public int sendFollowers(TaskListener callback, String uuid, String url) {
        return sendWithCallbackDispatch(FollowRequest.followers(uuid, url), callback);
    }

    /**
     * The message methods build MessageRequest tasks, either for a time-based list, for a URL or
     * path, or for a count.
     */
    public int sendBindSign(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofBindSign(), callback);
    }

    public int sendMessageList(TaskListener callback, long time) {
        return sendWithCallbackDispatch(MessageRequest.ofMessageList(time), callback);
    }

    /**
     * sendMessagePath and sendMessageUrl both take a single nextUrl but call ofPath and ofUrl
     * respectively.
     */
    public int sendMessagePath(TaskListener callback, String nextUrl) {
        return sendWithCallbackDispatch(MessageRequest.ofPath(nextUrl), callback);
    }

    /**
     * time comes before the type string, matching ofActionMessageList.
     */
    public int sendActionMessageList(TaskListener callback, long time, String type) {
        return sendWithCallbackDispatch(MessageRequest.ofActionMessageList(time, type), callback);
    }

    public int sendMessageUrl(TaskListener callback, String nextUrl) {
        return sendWithCallbackDispatch(MessageRequest.ofUrl(nextUrl), callback);
    }

    public int sendMessageCount(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofMessageCount(), callback);
    }

    public int sendActionMessageCount(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofActionMessageCount(), callback);
    }

    /**
     * Each single-switch setter below sends one flag. sendNotifyConfig sends all four together.
     */
    public int sendFetchNotify(TaskListener callback) {
        return sendWithCallbackDispatch(NotifySettingRequest.newFetchNotify(), callback);
    }

    public int sendAllNotify(TaskListener callback, boolean enabled) {
        return sendWithCallbackDispatch(NotifySettingRequest.setAllNotify(enabled), callback);
    }

    public int sendCommentReplyNotify(TaskListener callback, boolean enabled) {
        return sendWithCallbackDispatch(NotifySettingRequest.setCommentReplyNotify(enabled), callback);
    }

    public int sendLikeNotify(TaskListener callback, boolean enabled) {
        return sendWithCallbackDispatch(NotifySettingRequest.setLikeNotify(enabled), callback);
    }

    public int sendImNotify(TaskListener callback, boolean enabled) {
        return sendWithCallbackDispatch(NotifySettingRequest.setImNotify(enabled), callback);
    }

    /**
     * The flag order here is all, like, comment, im, while the single setters above put the
     * comment-reply switch before the like switch. All four are booleans, so mixing them up
     * compiles.
     */
    public int sendNotifyConfig(TaskListener callback, boolean all, boolean like, boolean comment, boolean im) {
        return sendWithCallbackDispatch(NotifySettingRequest.saveNotifyConfig(all, like, comment, im), callback);
    }

    /**
     * Builds its task from MessageRequest even though it sits after the notify-setting methods.
     */
    public int sendRecentMessage(TaskListener callback) {
        return sendWithCallbackDispatch(MessageRequest.ofRecentMessage(), callback);
    }

    /**
     * The book-list id is a String here but a long in the entry, subscribe and add methods below,
     * so the form required depends on which method is called.
     */
    public int sendFetchBookList(TaskListener callback, String bookListId) {
        return sendWithCallbackDispatch(BookListRequest.fetchList(bookListId), callback);
    }

    public int sendFetchBookListByKey(TaskListener callback, String nextUrl) {
        return sendWithCallbackDispatch(BookListRequest.fetchListByKey(nextUrl), callback);
    }

    /**
     * The list entity and its items travel together, so one request can save a list and its
     * entries.
     */
    public int sendSaveBookListEntries(TaskListener callback, BLEntity entity, List<BLIEntity> items) {
        return sendWithCallbackDispatch(BookListRequest.saveEntries(entity, items), callback);
    }

    /**
     * Deletes by a list of String ids, so one call can cover several lists.
     */
    public int sendDeleteBookLists(TaskListener callback, List<String> bookListIds) {
        return sendWithCallbackDispatch(BookListRequest.deleteLists(bookListIds), callback);
    }

    public int sendFetchBookListEntries(TaskListener callback, long bookListId) {
        return sendWithCallbackDispatch(BookListRequest.fetchEntries(bookListId), callback);
    }

    /**
     * page and pageSize follow bookListId and are forwarded unchecked.
     */
    public int sendFetchBookListEntryPage(TaskListener callback, long bookListId, int page, int pageSize) {
        return sendWithCallbackDispatch(BookListRequest.fetchEntryPage(bookListId, page, pageSize), callback);
    }

    public int sendFetchSubscribedBookLists(TaskListener callback, List<String> bookListIds) {
        return sendWithCallbackDispatch(BookListRequest.fetchSubscribed(bookListIds), callback);
    }

    public int sendSaveBookList(TaskListener callback, BLEntity entity) {
        return sendWithCallbackDispatch(BookListRequest.saveList(entity), callback);
    }

    public int sendAddBookListEntries(TaskListener callback, long bookListId, List<BLIEntity> items) {
        return sendWithCallbackDispatch(BookListRequest.addEntries(bookListId, items), callback);
    }

    /**
     * Items are removed by their long ids, while sendAddBookListEntries adds whole BLIEntity
     * objects.
     */
    public int sendRemoveBookListEntries(TaskListener callback, long bookListId, List<Long> itemIds) {
        return sendWithCallbackDispatch(BookListRequest.removeEntries(bookListId, itemIds), callback);
    }

    public int sendSubscribeBookList(TaskListener callback, long bookListId) {
        return sendWithCallbackDispatch(BookListRequest.subscribe(bookListId), callback);
    }

    /**
     * Takes only the list of target list ids; nothing about the item being added is passed here.
     */
    public int sendAddToBookLists(TaskListener callback, List<Long> bookListIds) {
        return sendWithCallbackDispatch(BookListRequest.addToBookLists(bookListIds), callback);
    }

    /**
     * The scope is passed first and the string second, the reverse of this method's parameters.
     * For example, sendBookListsOfScope(cb, "x", s) submits listsOfScope(s, "x").
     */
    public int sendBookListsOfScope(TaskListener callback, String uuid, VisibilityScope scope) {
        return sendWithCallbackDispatch(VisibilityRequest.listsOfScope(scope, uuid), callback);
    }

    /**
     * Same reordering as sendBookListsOfScope: cachedListsOfScope receives the scope first.
     */
    public int sendCachedBookListsOfScope(TaskListener callback, String uuid, VisibilityScope scope) {
        return sendWithCallbackDispatch(VisibilityRequest.cachedListsOfScope(scope, uuid), callback);
    }

    /**
     * The wrapper list comes before userId, matching createForWrappers.
     */
    public int sendBookStateSync(TaskListener callback, List<BLWrapper> wrappers, String userId) {
        return sendWithCallbackDispatch(BookStateSyncTransaction.createForWrappers(wrappers, userId), callback);
    }

    /**
     * sendUploadImage takes one path, while sendResolveImageUrls takes a list of paths.
     */
    public int sendUploadImage(TaskListener callback, String imagePath) {
        return sendWithCallbackDispatch(ImageUploadTask.newUploadImageTask(imagePath), callback);
    }

    public int sendResolveImageUrls(TaskListener callback, List<String> imagePaths) {
        return sendWithCallbackDispatch(ImageUploadTask.newResolveImageUrlsTask(imagePaths), callback);
    }

    /**
     * The RelatedBookRequest methods take either a list of book ids or a single bookId.
     */
    public int sendActivitiesByIds(TaskListener callback, List<String> bookIds) {
        return sendWithCallbackDispatch(RelatedBookRequest.fetchActivitiesByIds(bookIds), callback);
    }

    public int sendBookReviews(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(RelatedBookRequest.fetchBookReviews(bookId), callback);
    }

    public int sendRelatedBooks(TaskListener callback, String bookId) {
        return sendWithCallbackDispatch(RelatedBookRequest.fetchRelatedBooks(bookId), callback);
    }

    /**
     * isAdd is passed through as the second argument to save.
     */
    public int sendSaveReview(TaskListener callback, BookReviewWrapper wrapper, boolean isAdd) {
        return sendWithCallbackDispatch(BookReviewRequest.save(wrapper, isAdd), callback);
    }

    /**
     * Here scope stays after keyword on its way to search, unlike the visibility list methods
     * above, where it is moved to the front.
     */
    public int sendSearchReviews(TaskListener callback, String keyword, VisibilityScope scope) {
        return sendWithCallbackDispatch(BookReviewRequest.search(keyword, scope), callback);
    }

    public int sendReviewsByUrl(TaskListener callback, String url) {
        return sendWithCallbackDispatch(BookReviewRequest.byUrl(url), callback);
    }

    public int sendDeleteReviews(TaskListener callback, List<Long> ids) {
        return sendWithCallbackDispatch(BookReviewRequest.delete(ids), callback);
    }

    public int sendSubscribeReviews(TaskListener callback, List<Long> ids) {
        return sendWithCallbackDispatch(BookReviewRequest.subscribe(ids), callback);
    }

    public int sendReviewDetail(TaskListener callback, long id) {
        return sendWithCallbackDispatch(BookReviewRequest.detail(id), callback);
    }

    /**
     * The load and delete draft methods each take only a force flag, which is passed through.
     */
    public int sendLoadReviewDraft(TaskListener callback, boolean force) {
        return sendWithCallbackDispatch(BookReviewRequest.loadDraft(force), callback);
    }

    public int sendDeleteReviewDraft(TaskListener callback, boolean force) {
        return sendWithCallbackDispatch(BookReviewRequest.deleteDraft(force), callback);
    }

    /**
     * This method and the next two declare a CallbackDispatcher parameter instead of a
     * TaskListener. A caller holding only a plain TaskListener cannot use them.
     */
    public int sendDeviceShelf(CallbackDispatcher callback, String uuid) {
        return sendWithCallbackDispatch(BookShelfTask.ofDevice(uuid), callback);
    }

    public int sendFollowerCount(CallbackDispatcher callback, long time) {
        return sendWithCallbackDispatch(FollowRequest.followerCount(time), callback);
    }

    public int sendAlertMessage(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(AlertMessageRequest.newAlertMessage(), callback);
    }

    /**
     * The font methods build FontDownloadTransaction tasks. The download needs a long fontId
     * followed by a String path.
     */
    public int sendFontList(TaskListener callback) {
        return sendWithCallbackDispatch(FontDownloadTransaction.createFontList(), callback);
    }

    public int sendFontDownload(TaskListener callback, long fontId, String fontPath) {
        return sendWithCallbackDispatch(FontDownloadTransaction.createFontDownload(fontId, fontPath), callback);
    }

    /**
     * The question methods declare a CallbackDispatcher listener and address questions by bookId,
     * by URL, or by a long questionId.
     */
    public int sendQuestionList(CallbackDispatcher callback, String bookId) {
        return sendWithCallbackDispatch(QuestionRequest.forQuestionList(bookId), callback);
    }

    public int sendQuestionUrlList(CallbackDispatcher callback, String url) {
        return sendWithCallbackDispatch(QuestionRequest.forUrlList(url), callback);
    }

    /**
     * articleOffset is an int placed after bookId and articleId, passed through unchecked.
     */
    public int sendQuestionsAtOffset(CallbackDispatcher callback, String bookId, String articleId, int articleOffset) {
        return sendWithCallbackDispatch(QuestionRequest.forOffset(bookId, articleId, articleOffset), callback);
    }

    public int sendQuestionNextPage(CallbackDispatcher callback, String url) {
        return sendWithCallbackDispatch(QuestionRequest.forNextPage(url), callback);
    }

    public int sendQuestionPageUrl(CallbackDispatcher callback, String url) {
        return sendWithCallbackDispatch(QuestionRequest.forPageUrl(url), callback);
    }

    /**
     * time is a long and comes last, after the two string ids.
     */
    public int sendQuestionCount(CallbackDispatcher callback, String bookId, String articleId, long time) {
        return sendWithCallbackDispatch(QuestionRequest.forCount(bookId, articleId, time), callback);
    }

    /**
     * Three strings follow the listener. sendAddQuestionFull inserts markText, articleId and
     * positionInfo between question and inviteUserUuids, so inviteUserUuids stays last in both.
     */
    public int sendAddQuestion(CallbackDispatcher callback, String bookId, String question, String inviteUserUuids) {
        return sendWithCallbackDispatch(QuestionRequest.forAddQuestion(bookId, question, inviteUserUuids), callback);
    }

    public int sendAddQuestionFull(CallbackDispatcher callback, String bookId, String question, String markText, String articleId, String positionInfo, String inviteUserUuids) {
        return sendWithCallbackDispatch(QuestionRequest.forAddQuestionFull(bookId, question, markText, articleId, positionInfo, inviteUserUuids), callback);
    }

    public int sendQuestionDetail(CallbackDispatcher callback, long questionId) {
        return sendWithCallbackDispatch(QuestionRequest.forDetail(questionId), callback);
    }

    public int sendInviteList(CallbackDispatcher callback, String bookId) {
        return sendWithCallbackDispatch(QuestionRequest.forInviteList(bookId), callback);
    }

    public int sendUrlInvites(CallbackDispatcher callback, String url) {
        return sendWithCallbackDispatch(QuestionRequest.forUrlInvites(url), callback);
    }

    /**
     * questionId is a long between two strings, with sortType as a string rather than a numeric
     * code.
     */
    public int sendAnswerList(CallbackDispatcher callback, String bookId, long questionId, String sortType) {
        return sendWithCallbackDispatch(AnswerTask.createList(bookId, questionId, sortType), callback);
    }

    public int sendAnswersFromUrl(CallbackDispatcher callback, String url) {
        return sendWithCallbackDispatch(AnswerTask.createFromUrl(url), callback);
    }

    /**
     * publish is a flag passed with the wrapper as the second factory argument.
     */
    public int sendPublishAnswer(CallbackDispatcher callback, AnswerWrapper wrapper, boolean publish) {
        return sendWithCallbackDispatch(AnswerTask.createPublish(wrapper, publish), callback);
    }

    /**
     * Comments on answers go through CommentRequest, not AnswerTask, like the general comment
     * methods above.
     */
    public int sendAnswerReplies(CallbackDispatcher callback, long commentId, int replyPageSize) {
        return sendWithCallbackDispatch(CommentRequest.listAnswerReplies(commentId, replyPageSize), callback);
    }

    public int sendAddAnswerComment(CallbackDispatcher callback, String resourceId, String content) {
        return sendWithCallbackDispatch(CommentRequest.addAnswerComment(resourceId, content), callback);
    }

    public int sendReplyAnswerComment(CallbackDispatcher callback, long id, String content) {
        return sendWithCallbackDispatch(CommentRequest.replyAnswerComment(id, content), callback);
    }

    public int sendDeleteAnswer(CallbackDispatcher callback, long answerId) {
        return sendWithCallbackDispatch(AnswerTask.createDelete(answerId), callback);
    }

    /**
     * Declares TaskListener where its answer-related neighbours declare CallbackDispatcher, so
     * this method and sendAnswerCount accept any listener.
     */
    public int sendDeleteAnswerComment(TaskListener callback, long id) {
        return sendWithCallbackDispatch(CommentRequest.deleteAnswerComment(id), callback);
    }

    /**
     * minTime is a long placed after bookId and questionId.
     */
    public int sendAnswerCount(TaskListener callback, String bookId, long questionId, long minTime) {
        return sendWithCallbackDispatch(AnswerTask.createCount(bookId, questionId, minTime), callback);
    }

    /**
     * bookId and sortType are both Strings, so their order at the call site matters.
     */
    public int sendBookAnswers(CallbackDispatcher callback, String bookId, String sortType) {
        return sendWithCallbackDispatch(AnswerTask.createBookAnswers(bookId, sortType), callback);
    }

    public int sendAnswerUrlPage(CallbackDispatcher callback, String url) {
        return sendWithCallbackDispatch(AnswerTask.createUrlPage(url), callback);
    }

    /**
     * The two draft methods take only the listener and differ only in factory.
     */
    public int sendLoadAnswerDraft(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(AnswerTask.createLoadDraft(), callback);
    }

    public int sendDeleteAnswerDraft(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(AnswerTask.createDeleteDraft(), callback);
    }

    /**
     * The two strings are swapped. For example, sendLike(cb, "a", "b") submits
     * LikeRequest.like("b", "a").
     */
    public int sendLike(CallbackDispatcher callback, String resourceType, String resourceId) {
        return sendWithCallbackDispatch(LikeRequest.like(resourceId, resourceType), callback);
    }

    /**
     * The strings are swapped and the two ints keep their order. For example,
     * sendListLikes(cb, "a", "b", 1, 2) submits listLikes("b", "a", 1, 2).
     */
    public int sendListLikes(CallbackDispatcher callback, String resourceType, String resourceId, int page, int pageSize) {
        return sendWithCallbackDispatch(LikeRequest.listLikes(resourceId, resourceType, page, pageSize), callback);
    }

    /**
     * Built from LikeRequest and takes only page and pageSize, with no resource arguments.
     */
    public int sendGiftList(CallbackDispatcher callback, int page, int pageSize) {
        return sendWithCallbackDispatch(LikeRequest.giftList(page, pageSize), callback);
    }

    /**
     * Takes only the listener and builds its task from StatRequest.recommendBooks.
     */
    public int sendRecommendBooks(CallbackDispatcher callback) {
        return sendWithCallbackDispatch(StatRequest.recommendBooks(), callback);
    }
}
