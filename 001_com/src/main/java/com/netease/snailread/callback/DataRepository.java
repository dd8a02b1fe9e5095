/*
 * Acts as the single access point through which screens start background requests. Each request
 * method hands its arguments to the matching RequestManager call together with one shared
 * CallbackDispatcher, and returns the int that call gives back. Results come back on the main
 * thread to every ResponseCallback added through addListener, and also to the RepositoryListener
 * registered in the constructor. RepositoryListener sets the ready flag after startup key checks,
 * and refreshSession uses that flag to choose between a login-token request and a user-info
 * request. The last group of methods repeats earlier requests under the names screens call them
 * by.
 */
package com.netease.snailread.callback;

import android.graphics.Bitmap;

import com.netease.snailread.bitmap.RequestManager;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookTag;
import com.netease.snailread.book.model.QuoteShareCard;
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
import com.netease.snailread.misc.LogoutManager;
import com.netease.snailread.prefs.AppPreferences;

import java.util.Collections;
import java.util.List;

public class DataRepository {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DataRepository instance;

    /**
     * Package-private so RepositoryListener can write it. It is false until a service-base success
     * with a usable security key, or a private-key success, and either of their errors sets it
     * back to false.
     */
    boolean ready = false;

    /**
     * Kept as a strong field because the dispatcher holds listeners only as weak keys; without
     * this reference the startup listener could be collected and the ready flag would never be
     * set.
     */
    private ResponseCallback listener = new RepositoryListener(this);

    /**
     * Passed as the TaskListener to every RequestManager call, so all results funnel through one
     * main-thread handler.
     */
    private CallbackDispatcher dispatcher = new CallbackDispatcher();

    public static DataRepository getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two repositories.
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository();
                }
            }
        }
        return instance;
    }

    private DataRepository() {
        // Registers the internal listener so startup and account callbacks reach it like any
        // screen listener.
        dispatcher.addListener(listener);
    }

    public void addListener(ResponseCallback callback) {
        // The dispatcher ignores null, and adding the same callback twice keeps a single entry.
        dispatcher.addListener(callback);
    }

    public void removeListener(ResponseCallback callback) {
        // Removes first, then calls clear on the callback. The null check is needed because clear
        // is invoked directly here, while the dispatcher already ignores null on its own.
        dispatcher.removeListener(callback);
        if (callback != null) {
            callback.clear();
        }
    }

    /**
     * The serial is passed straight through to RequestManager.cancelTask.
     */
    public void cancelTask(int serial) {
        RequestManager.getInstance().cancelTask(serial);
    }

    /**
     * Also issued by RepositoryListener after login-token error 451 and other-device error 452,
     * together with requestClearWebCookies.
     */
    public int requestClearSessionCookies() {
        return RequestManager.getInstance().sendClearSessionCookies(dispatcher);
    }

    public int requestClearWebCookies() {
        // A separate request from the session-cookie clear; a successful login token triggers only
        // this one.
        return RequestManager.getInstance().sendClearWebCookies(dispatcher);
    }

    public int requestInit() {
        // Forwards to sendInit with no arguments beyond the dispatcher.
        return RequestManager.getInstance().sendInit(dispatcher);
    }

    public boolean isReady() {
        // A plain read of the flag with no synchronization applied.
        return ready;
    }

    public int queryRevision() {
        // Named queryRevision but calls sendSync. RepositoryListener calls it when the security
        // key is empty or marked for update.
        return RequestManager.getInstance().sendSync(dispatcher);
    }

    // Once ready, either refreshes the logged-in state or falls back to the logged-out path.
    final void refreshSession() {
        // When not ready, nothing is sent; the refresh waits until RepositoryListener marks the
        // repository ready and calls this again.
        if (ready) {
            // The refresh-token flag takes priority, so a login-token request goes out even when a
            // user is logged in. Only with the flag clear does login state choose between user
            // info and login token.
            if (AppPreferences.isRefreshTokenFlag()) {
                LogoutManager.requestLoginToken();
            } else {
                if (UserSession.getInstance().isLoggedIn()) {
                    // getInstance returns this same object, since the private constructor is
                    // reachable only through it.
                    DataRepository.getInstance().requestUserInfo();
                } else {
                    LogoutManager.requestLoginToken();
                }
            }
        }
    }

    /**
     * Each wrapper forwards to the RequestManager method for the same request. Here requestDictQuery
     * goes to sendDictQuery and requestBookInfo to sendBookInfo.
     */
    public int requestDictQuery(String word) {
        return RequestManager.getInstance().sendDictQuery(dispatcher, word);
    }

    public int requestBookInfo(String bookId) {
        return RequestManager.getInstance().sendBookInfo(dispatcher, bookId);
    }

    /**
     * requestCatalog goes to sendCatalog.
     */
    public int requestCatalog(String bookId) {
        return RequestManager.getInstance().sendCatalog(dispatcher, bookId);
    }

    public int requestChapterDownload(String bookId, List<String> excludedChapters, int index) {
        // excludedChapters and index pass through unchanged, in that order after bookId.
        return RequestManager.getInstance().sendChapterDownload(dispatcher, bookId, excludedChapters, index);
    }

    /**
     * requestFileCache goes to sendFileCache.
     */
    public int requestFileCache() {
        return RequestManager.getInstance().sendFileCache(dispatcher);
    }

    public int requestQuickView(String bookId, boolean preferCache, List<String> chapterIds) {
        // preferCache and chapterIds pass through untouched; the two-argument overload below sends
        // null for chapterIds.
        return RequestManager.getInstance().sendQuickView(dispatcher, bookId, preferCache, chapterIds);
    }

    /**
     * Same as requestQuickView with a null list. Whatever RequestManager does with a null list
     * applies here.
     */
    public int requestQuickView(String bookId, boolean preferCache) {
        return requestQuickView(bookId, preferCache, null);
    }

    /**
     * requestBookInfoTransaction goes to sendBookInfoTransaction, and requestReviewSearchUrl further down goes to sendReviewSearchUrl.
     */
    public int requestBookInfoTransaction(String bookId) {
        return RequestManager.getInstance().sendBookInfoTransaction(dispatcher, bookId);
    }

    public int requestHotWords() {
        // No arguments beyond the dispatcher.
        return RequestManager.getInstance().sendHotWords(dispatcher);
    }

    /**
     * requestSearchBook with the third argument fixed at 3. For example, requestSearchBookOfThree("x", 5) sends
     * requestSearchBook(dispatcher, "x", 5, 3).
     */
    public int requestSearchBookOfThree(String keyword, int searchType) {
        return requestSearchBook(keyword, searchType, 3);
    }

    public int requestSearchAll(String keyword) {
        // Sends only the keyword, with no type or page size.
        return RequestManager.getInstance().sendSearchAll(dispatcher, keyword);
    }

    public int requestSearchBook(String keyword, int searchType, int pageSize) {
        // The general form behind the two fixed-size variants; requestSearchBook("x", 5, 3) sends
        // "x", 5 and 3 after the dispatcher.
        return RequestManager.getInstance().sendSearchBook(dispatcher, keyword, searchType, pageSize);
    }

    /**
     * Same target as requestSearchBook, but the last argument is fixed at 20.
     */
    public int requestSearchBookOfTwenty(String keyword, int searchType) {
        return RequestManager.getInstance().sendSearchBook(dispatcher, keyword, searchType, 20);
    }

    /**
     * requestBookSearchUrl goes to sendBookSearchUrl.
     */
    public int requestBookSearchUrl(String url) {
        return RequestManager.getInstance().sendBookSearchUrl(dispatcher, url);
    }

    /**
     * Always passes 20 as the extra argument to requestSearchUser.
     */
    public int requestSearchUser(String keyword) {
        return RequestManager.getInstance().sendSearchUser(dispatcher, keyword, 20);
    }

    /**
     * requestUserSearchUrl goes to sendUserSearchUrl.
     */
    public int requestUserSearchUrl(String url) {
        return RequestManager.getInstance().sendUserSearchUrl(dispatcher, url);
    }

    public int requestSearchReview(String keyword, int pageSize) {
        // pageSize passes through, unlike requestSearchUser, which fixes its count at 20.
        return RequestManager.getInstance().sendSearchReview(dispatcher, keyword, pageSize);
    }

    public int requestReviewSearchUrl(String url) {
        return RequestManager.getInstance().sendReviewSearchUrl(dispatcher, url);
    }

    public int requestSearchQuestion(String keyword, int pageSize) {
        // The keyword comes before pageSize.
        return RequestManager.getInstance().sendSearchQuestion(dispatcher, keyword, pageSize);
    }

    public int requestQuestionSearchUrl(String url) {
        // Takes a full URL rather than a keyword.
        return RequestManager.getInstance().sendQuestionSearchUrl(dispatcher, url);
    }

    public int requestLoginToken() {
        // RepositoryListener reacts to the result: success clears web cookies, and error code 451
        // clears both cookie stores.
        return RequestManager.getInstance().sendLoginToken(dispatcher);
    }

    public int requestLogout() {
        // RepositoryListener's logout callbacks are empty, so any reaction to the result is up to
        // the other listeners.
        return RequestManager.getInstance().sendLogout(dispatcher);
    }

    public int requestExchangeLogin() {
        // No arguments beyond the dispatcher.
        return RequestManager.getInstance().sendExchangeLogin(dispatcher);
    }

    public int requestRegister(String userName, String nickName) {
        // userName comes before nickName, the same order requestUpdateProfile uses.
        return RequestManager.getInstance().sendRegister(dispatcher, userName, nickName);
    }

    public int requestUserInfo() {
        // Called by refreshSession when the repository is ready, the refresh-token flag is clear
        // and a user is logged in.
        return RequestManager.getInstance().sendUserInfo(dispatcher);
    }

    public int requestAccounts() {
        // Forwards to sendAccounts with no arguments beyond the dispatcher.
        return RequestManager.getInstance().sendAccounts(dispatcher);
    }

    /**
     * requestBindAccount goes to sendBindAccount.
     */
    public int requestBindAccount(int accountType) {
        return RequestManager.getInstance().sendBindAccount(dispatcher, accountType);
    }

    public int requestUnbindAccount(String accountId, int accountType) {
        // accountId comes before accountType; requestBindAccount takes only the type.
        return RequestManager.getInstance().sendUnbindAccount(dispatcher, accountId, accountType);
    }

    /**
     * Eight arguments pass through in the same order; only gender is an int.
     */
    public int requestUpdateProfile(String userName, String nickName, int gender, String imageUrl, String introduction, String authTitle, String authDescription, String backgroundUrl) {
        return RequestManager.getInstance().sendUpdateProfile(dispatcher, userName, nickName, gender, imageUrl, introduction, authTitle, authDescription, backgroundUrl);
    }

    public int requestSnsInfo(String uuid) {
        // uuid passes through as given.
        return RequestManager.getInstance().sendSnsInfo(dispatcher, uuid);
    }

    public int requestBackground(String backgroundUrl) {
        // Sends only the background URL; requestUpdateProfile can also carry backgroundUrl as its
        // last argument.
        return RequestManager.getInstance().sendBackground(dispatcher, backgroundUrl);
    }

    public int requestReplyBookComment(long id, String content) {
        // id is a long and content is passed after it.
        return RequestManager.getInstance().sendReplyBookComment(dispatcher, id, content);
    }

    public int requestDeleteComment(long id) {
        // Deletes by long id through sendDeleteComment; deleteComment near the end goes to
        // sendDeleteAnswerComment instead.
        return RequestManager.getInstance().sendDeleteComment(dispatcher, id);
    }

    public int requestListReplies(long id, int replyPageSize) {
        // replyPageSize follows the id unchanged.
        return RequestManager.getInstance().sendListReplies(dispatcher, id, replyPageSize);
    }

    public int requestAddBookListComment(String resourceId, String content) {
        // Book-list comments take a String resourceId, unlike the long ids used for replies.
        return RequestManager.getInstance().sendAddBookListComment(dispatcher, resourceId, content);
    }

    public int requestReplyBookListComment(long id, String content) {
        // Replies by the comment's long id, with content second.
        return RequestManager.getInstance().sendReplyBookListComment(dispatcher, id, content);
    }

    /**
     * requestPraiseComment goes to sendPraiseComment, while requestPraiseCommentById goes to sendPraiseCommentById and requestShelfSync
     * to sendShelfSync. Each is a separate request.
     */
    public int requestPraiseComment(long id) {
        return RequestManager.getInstance().sendPraiseComment(dispatcher, id);
    }

    public int requestListBookListComments(String resourceId) {
        // Lists by resourceId; requestListCommentsByUrl takes a URL instead.
        return RequestManager.getInstance().sendListBookListComments(dispatcher, resourceId);
    }

    public int requestListCommentsByUrl(String url) {
        // Goes to sendListCommentsByUrl, a different sender from the one requestCommentsByUrl
        // uses.
        return RequestManager.getInstance().sendListCommentsByUrl(dispatcher, url);
    }

    public int requestCountBookListComments(String resourceId) {
        // Counts by resourceId only.
        return RequestManager.getInstance().sendCountBookListComments(dispatcher, resourceId);
    }

    public int requestListComments(String resourceId, String type) {
        // The generic comment calls take a type string after resourceId.
        return RequestManager.getInstance().sendListComments(dispatcher, resourceId, type);
    }

    public int requestCommentsByUrl(String url) {
        // URL form of the generic comment list.
        return RequestManager.getInstance().sendCommentsByUrl(dispatcher, url);
    }

    public int requestAddComment(String resourceId, String type, String content) {
        // The order is resourceId, type, then content.
        return RequestManager.getInstance().sendAddComment(dispatcher, resourceId, type, content);
    }

    public int requestReplyComment(long id, String content, String type) {
        // Here content comes before type, the reverse of the order requestAddComment uses.
        return RequestManager.getInstance().sendReplyComment(dispatcher, id, content, type);
    }

    public int requestPraiseCommentById(long id) {
        return RequestManager.getInstance().sendPraiseCommentById(dispatcher, id);
    }

    public int requestCountComments(String resourceId, String type) {
        // resourceId then type, as in requestListComments.
        return RequestManager.getInstance().sendCountComments(dispatcher, resourceId, type);
    }

    public int requestCommentDetail(long commentId, boolean detailChild) {
        // detailChild passes through as a flag after the id.
        return RequestManager.getInstance().sendCommentDetail(dispatcher, commentId, detailChild);
    }

    public int postMessage(int type, Object value) {
        // Wraps type and value in a new TypedPayload, so sendLocalMessage receives one object.
        return RequestManager.getInstance().sendLocalMessage(dispatcher, new TypedPayload(type, value));
    }

    public int requestClearCache() {
        // No arguments beyond the dispatcher; requestCacheSize below has the same shape.
        return RequestManager.getInstance().sendClearCache(dispatcher);
    }

    public int requestCacheSize() {
        return RequestManager.getInstance().sendCacheSize(dispatcher);
    }

    public int requestShelfSync(long syncTime) {
        // syncTime passes through; requestSync near the end reaches the same sendShelfSync.
        return RequestManager.getInstance().sendShelfSync(dispatcher, syncTime);
    }

    public int requestShelfUrl(String url) {
        // URL form of the shelf requests.
        return RequestManager.getInstance().sendShelfUrl(dispatcher, url);
    }

    public int requestUploadBooks(int syncType, List<BookState> books) {
        // syncType then the book list; requestAddBooks and requestDeleteBooks share this shape.
        return RequestManager.getInstance().sendUploadBooks(dispatcher, syncType, books);
    }

    /**
     * Shorthand for requestShelf with the flags fixed at true, false.
     */
    public int requestShelf(int syncType) {
        return requestShelf(syncType, true, false);
    }

    public int requestShelf(int syncType, boolean local, boolean remote) {
        // local and remote pass straight through; the one-argument overload fixes them.
        return RequestManager.getInstance().sendShelf(dispatcher, syncType, local, remote);
    }

    public int requestAddBooks(int syncType, List<BookState> books) {
        return RequestManager.getInstance().sendAddBooks(dispatcher, syncType, books);
    }

    public int requestDeleteBooks(int syncType, List<BookState> books) {
        return RequestManager.getInstance().sendDeleteBooks(dispatcher, syncType, books);
    }

    public int requestSwapBooks(BookState from, BookState to) {
        // from goes first, then to.
        return RequestManager.getInstance().sendSwapBooks(dispatcher, from, to);
    }

    public int requestAuthorInfo(String authorId) {
        // authorId passes unchanged; requestAuthorBooks takes the same id.
        return RequestManager.getInstance().sendAuthorInfo(dispatcher, authorId);
    }

    public int requestAuthorBooks(String authorId) {
        return RequestManager.getInstance().sendAuthorBooks(dispatcher, authorId);
    }

    public int requestAuthorUrl(String url) {
        // URL form of the author requests.
        return RequestManager.getInstance().sendAuthorUrl(dispatcher, url);
    }

    public int requestReaderCount(long bookId, int type) {
        // bookId is a long here, unlike the String bookId of the book-info requests;
        // requestReaderCounts takes a list of types instead of one.
        return RequestManager.getInstance().sendReaderCount(dispatcher, bookId, type);
    }

    public int requestReaderCounts(long bookId, List<Integer> types) {
        return RequestManager.getInstance().sendReaderCounts(dispatcher, bookId, types);
    }

    public int requestUserRecommends(String userId) {
        // userId passes through; later pages go through requestUserRecommendsNextPage by URL.
        return RequestManager.getInstance().sendUserRecommends(dispatcher, userId);
    }

    public int requestUserRecommendsNextPage(String nextUrl) {
        return RequestManager.getInstance().sendUserRecommendsNextPage(dispatcher, nextUrl);
    }

    public int requestFollowedRecommends(long time, boolean sync, int count, boolean withBooks, String type) {
        // Five arguments in order: time, sync, count, withBooks, type.
        return RequestManager.getInstance().sendFollowedRecommends(dispatcher, time, sync, count, withBooks, type);
    }

    public int requestFollowedRecommendsNextPage(String nextUrl) {
        return RequestManager.getInstance().sendFollowedRecommendsNextPage(dispatcher, nextUrl);
    }

    public int requestAddRecommend(String resourceId, String resourceType, String content) {
        // Three strings; requestAddRecommendFull adds extra as a fourth.
        return RequestManager.getInstance().sendAddRecommend(dispatcher, resourceId, resourceType, content);
    }

    public int requestAddRecommendFull(String resourceId, String resourceType, String content, String extra) {
        return RequestManager.getInstance().sendAddRecommendFull(dispatcher, resourceId, resourceType, content, extra);
    }

    public int requestDeleteRecommends(List<String> recommendIds) {
        // The whole list of ids goes out in one call.
        return RequestManager.getInstance().sendDeleteRecommends(dispatcher, recommendIds);
    }

    public int requestPraiseRecommend(long recommendId) {
        // recommendId is a long.
        return RequestManager.getInstance().sendPraiseRecommend(dispatcher, recommendId);
    }

    public int requestAddImageRecommend(String content, List<String> imageUrls) {
        // content then imageUrls, with no resource id.
        return RequestManager.getInstance().sendAddImageRecommend(dispatcher, content, imageUrls);
    }

    public int requestFollowedRecommendCount(long time, boolean all, String type) {
        // time, all, type in that order.
        return RequestManager.getInstance().sendFollowedRecommendCount(dispatcher, time, all, type);
    }

    public int requestRecommendDetail(long recommendId) {
        return RequestManager.getInstance().sendRecommendDetail(dispatcher, recommendId);
    }

    public int requestBookstoreContent() {
        // No arguments beyond the dispatcher; the module and entry calls below narrow it by ids or
        // URLs.
        return RequestManager.getInstance().sendBookstoreContent(dispatcher);
    }

    public int requestBookstoreModule(long moduleId, String moduleType) {
        // moduleId is a long here but a String in requestBookstoreEntry.
        return RequestManager.getInstance().sendBookstoreModule(dispatcher, moduleId, moduleType);
    }

    public int requestBookstoreSubject(String url, String moduleType) {
        // url then moduleType.
        return RequestManager.getInstance().sendBookstoreSubject(dispatcher, url, moduleType);
    }

    public int requestBookstoreEntry(String moduleId, String entryId) {
        // moduleId then entryId, both Strings. requestBookstorePagedEntryDefault and
        // requestBookstoreEntryPage take the same pair but go to different senders.
        return RequestManager.getInstance().sendBookstoreEntry(dispatcher, moduleId, entryId);
    }

    public int requestBookstoreUrl(String url) {
        return RequestManager.getInstance().sendBookstoreUrl(dispatcher, url);
    }

    public int requestBookstorePagedEntryDefault(String moduleId, String entryId) {
        return RequestManager.getInstance().sendBookstorePagedEntryDefault(dispatcher, moduleId, entryId);
    }

    public int requestBookstoreAlternateUrl(String url) {
        // Goes to sendBookstoreAlternateUrl, a different sender from the ones requestBookstoreUrl
        // and requestBookstorePath use.
        return RequestManager.getInstance().sendBookstoreAlternateUrl(dispatcher, url);
    }

    public int requestBookstoreEntryPage(String moduleId, String entryId) {
        return RequestManager.getInstance().sendBookstoreEntryPage(dispatcher, moduleId, entryId);
    }

    public int requestBookstorePath(String url) {
        return RequestManager.getInstance().sendBookstorePath(dispatcher, url);
    }

    public int queryByNameLong(String arg0, long arg1) {
        // Forwards a String and a long to sendNameLong in the same order.
        return RequestManager.getInstance().sendNameLong(dispatcher, arg0, arg1);
    }

    public int queryByNameInfo(String arg0, ReadRecord arg1) {
        // A String then a ReadRecord go to sendNameEntity.
        return RequestManager.getInstance().sendNameEntity(dispatcher, arg0, arg1);
    }

    public int queryByOrder(TimeRange arg0, String arg1) {
        // A TimeRange then a String go to sendEntityName.
        return RequestManager.getInstance().sendEntityName(dispatcher, arg0, arg1);
    }

    public int queryCountRecords() {
        // Goes to sendNoArgO, while queryCountRecords2 goes to sendNoArgP.
        return RequestManager.getInstance().sendNoArgO(dispatcher);
    }

    public int queryByTagA(String arg0) {
        // queryByTagA goes to sendByNameZ, and queryByTagB below goes to sendByNameA.
        return RequestManager.getInstance().sendByNameZ(dispatcher, arg0);
    }

    public int queryByTagB(String arg0) {
        return RequestManager.getInstance().sendByNameA(dispatcher, arg0);
    }

    public int queryByInfoName(ReadRecord arg0, String arg1) {
        // A ReadRecord then a String go to sendEntityNameAlt, the reverse of the order in
        // queryByNameInfo.
        return RequestManager.getInstance().sendEntityNameAlt(dispatcher, arg0, arg1);
    }

    /**
     * imagePath and remark swap places on the way through. requestFeedback(1, "a", "b", "c", "d") sends
     * (1, "a", "b", "d", "c"). Keep the swap if you reorder parameters.
     */
    public int requestFeedback(int type, String content, String contactInfo, String imagePath, String remark) {
        return RequestManager.getInstance().sendFeedback(dispatcher, type, content, contactInfo, remark, imagePath);
    }

    /**
     * content moves ahead of resourceId and resourceType. requestFeedbackWithoutLog(1, "a", "b", "c") sends (1, "c", "a",
     * "b").
     */
    public int requestFeedbackWithoutLog(int type, String resourceId, String resourceType, String content) {
        return RequestManager.getInstance().sendFeedbackWithoutLog(dispatcher, type, content, resourceId, resourceType);
    }

    public int requestNoteGroupsByYear(String bookId) {
        // Groups by year for a bookId; the month and day variants add year, then month, before
        // bookId.
        return RequestManager.getInstance().sendNoteGroupsByYear(dispatcher, bookId);
    }

    /**
     * requestNoteGroupsByMonth goes to sendNoteGroupsByMonth.
     */
    public int requestNoteGroupsByMonth(int year, String bookId) {
        return RequestManager.getInstance().sendNoteGroupsByMonth(dispatcher, year, bookId);
    }

    public int requestNoteGroupsByDay(int year, int month, String bookId) {
        return RequestManager.getInstance().sendNoteGroupsByDay(dispatcher, year, month, bookId);
    }

    public int requestNoteGroupsByChapter(String bookId, int sortType) {
        // bookId then sortType.
        return RequestManager.getInstance().sendNoteGroupsByChapter(dispatcher, bookId, sortType);
    }

    public int requestTagsLimited(int limit, String keyword) {
        // limit comes first, then keyword.
        return RequestManager.getInstance().sendTagsLimited(dispatcher, limit, keyword);
    }

    public int requestTagsByAuthor(String author, String keyword) {
        // author then keyword; requestTagsByCategory has the same shape.
        return RequestManager.getInstance().sendTagsByAuthor(dispatcher, author, keyword);
    }

    public int requestTagsByCategory(String category, String keyword) {
        return RequestManager.getInstance().sendTagsByCategory(dispatcher, category, keyword);
    }

    public int requestFetchReadLogs(List<String> bookIds) {
        // Sends the whole list of book ids in one request.
        return RequestManager.getInstance().sendFetchReadLogs(dispatcher, bookIds);
    }

    public int requestUploadProgress(ReadProgress progress) {
        // Sends one ReadProgress object as given.
        return RequestManager.getInstance().sendUploadProgress(dispatcher, progress);
    }

    public int requestLoadBookmarks(String bookId) {
        // Takes bookId only; requestLoadLocalNotes and requestLoadBookNotes have the same shape
        // but go to different senders.
        return RequestManager.getInstance().sendLoadBookmarks(dispatcher, bookId);
    }

    public int requestLoadLocalNotes(String bookId) {
        return RequestManager.getInstance().sendLoadLocalNotes(dispatcher, bookId);
    }

    public int requestPushBookNotes(String bookId) {
        // Push takes only bookId, while sync and fetch also take lastSyncTime before it.
        return RequestManager.getInstance().sendPushBookNotes(dispatcher, bookId);
    }

    public int requestSyncBookNotes(long lastSyncTime, String bookId) {
        return RequestManager.getInstance().sendSyncBookNotes(dispatcher, lastSyncTime, bookId);
    }

    public int requestFetchBookInfos(List<String> bookIds) {
        return RequestManager.getInstance().sendFetchBookInfos(dispatcher, bookIds);
    }

    public int requestDeleteBookNotes(String bookId) {
        return RequestManager.getInstance().sendDeleteBookNotes(dispatcher, bookId);
    }

    public int requestLoadBookNotes(String bookId) {
        return RequestManager.getInstance().sendLoadBookNotes(dispatcher, bookId);
    }

    public int requestFetchBookNotes(long lastSyncTime, String bookId) {
        return RequestManager.getInstance().sendFetchBookNotes(dispatcher, lastSyncTime, bookId);
    }

    public int requestNotesForTag(long tagId) {
        // tagId is a long.
        return RequestManager.getInstance().sendNotesForTag(dispatcher, tagId);
    }

    public int requestSaveTag(BookTag tag) {
        // Sends the BookTag object as given.
        return RequestManager.getInstance().sendSaveTag(dispatcher, tag);
    }

    public int requestSyncTagDeletions(String bookId) {
        return RequestManager.getInstance().sendSyncTagDeletions(dispatcher, bookId);
    }

    public int requestOcrImage(String imagePath) {
        // imagePath passes through unchanged.
        return RequestManager.getInstance().sendOcrImage(dispatcher, imagePath);
    }

    public int queryCountRecords2() {
        return RequestManager.getInstance().sendNoArgP(dispatcher);
    }

    public int queryByRowIntName(long arg0, int arg1, String arg2) {
        // A long, an int and a String go to sendLongIntName in that order.
        return RequestManager.getInstance().sendLongIntName(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagK(String arg0) {
        // Goes to sendByNameJ, the same sender getPayList uses near the end.
        return RequestManager.getInstance().sendByNameJ(dispatcher, arg0);
    }

    public int requestTagSearch(String keyword, String bookPath) {
        // keyword then bookPath; requestTextSearch has the same shape.
        return RequestManager.getInstance().sendTagSearch(dispatcher, keyword, bookPath);
    }

    public int requestTextSearch(String keyword, String bookPath) {
        return RequestManager.getInstance().sendTextSearch(dispatcher, keyword, bookPath);
    }

    public int requestPageBitmap(long bookId, int index) {
        // bookId is a long and index an int.
        return RequestManager.getInstance().sendPageBitmap(dispatcher, bookId, index);
    }

    public int requestCoverBitmap(long tagId, int version, Bitmap qrCode) {
        // tagId, version and qrCode pass through in that order.
        return RequestManager.getInstance().sendCoverBitmap(dispatcher, tagId, version, qrCode);
    }

    public int requestQuoteCardBitmap(QuoteShareCard book, long position, int index) {
        // Sets the share flag on the caller's card before sending, so the card object is changed
        // even if the request later fails. A null card throws NullPointerException here, before
        // any request goes out.
        book.setShareEnabled(true);
        return RequestManager.getInstance().sendQuoteCardBitmap(dispatcher, book, position, index);
    }

    public int requestWeiboUserInfo() {
        // Both social-account user-info calls take no arguments beyond the dispatcher.
        return RequestManager.getInstance().sendWeiboUserInfo(dispatcher);
    }

    public int requestWeixinUserInfo() {
        return RequestManager.getInstance().sendWeixinUserInfo(dispatcher);
    }

    public int requestPhoneStatus(String params) {
        // params is a single String.
        return RequestManager.getInstance().sendPhoneStatus(dispatcher, params);
    }

    public int requestCheckUsername() {
        return RequestManager.getInstance().sendCheckUsername(dispatcher);
    }

    public int requestReaderList(String bookId, int type, int page, int pageSize) {
        // The order is bookId, type, page, pageSize; the followed variant takes the same four.
        return RequestManager.getInstance().sendReaderList(dispatcher, bookId, type, page, pageSize);
    }

    public int requestFollowedReaderList(String bookId, int type, int page, int pageSize) {
        return RequestManager.getInstance().sendFollowedReaderList(dispatcher, bookId, type, page, pageSize);
    }

    public int requestYunxinAccount() {
        return RequestManager.getInstance().sendYunxinAccount(dispatcher);
    }

    public int requestUserInfos(List<String> uuids) {
        // Same sender as queryUserInfos near the end.
        return RequestManager.getInstance().sendUserInfos(dispatcher, uuids);
    }

    public int requestFollow(List<String> users) {
        // Same sender as followUsers near the end.
        return RequestManager.getInstance().sendFollow(dispatcher, users);
    }

    public int requestUnfollow(List<String> users) {
        // Same sender as unfollowUsers and cancelFollow near the end.
        return RequestManager.getInstance().sendUnfollow(dispatcher, users);
    }

    public int requestHotLeaders() {
        return RequestManager.getInstance().sendHotLeaders(dispatcher);
    }

    public int requestFollowUrl(String url) {
        return RequestManager.getInstance().sendFollowUrl(dispatcher, url);
    }

    public int requestFollowing(String uuid, String url) {
        // uuid then url; requestFollowers has the same shape.
        return RequestManager.getInstance().sendFollowing(dispatcher, uuid, url);
    }

    public int requestFollowers(String uuid, String url) {
        return RequestManager.getInstance().sendFollowers(dispatcher, uuid, url);
    }

    public int requestBindSign() {
        return RequestManager.getInstance().sendBindSign(dispatcher);
    }

    public int requestMessageList(long time) {
        // Same sender as queryNotices near the end.
        return RequestManager.getInstance().sendMessageList(dispatcher, time);
    }

    public int requestMessagePath(String nextUrl) {
        // Same sender as queryMoreNotices; requestMessageUrl goes to sendMessageUrl instead.
        return RequestManager.getInstance().sendMessagePath(dispatcher, nextUrl);
    }

    public int requestActionMessageList(long time, String type) {
        // time then type.
        return RequestManager.getInstance().sendActionMessageList(dispatcher, time, type);
    }

    public int requestMessageUrl(String nextUrl) {
        return RequestManager.getInstance().sendMessageUrl(dispatcher, nextUrl);
    }

    public int requestMessageCount() {
        // The two counts come from separate senders, this one and requestActionMessageCount.
        return RequestManager.getInstance().sendMessageCount(dispatcher);
    }

    public int requestActionMessageCount() {
        return RequestManager.getInstance().sendActionMessageCount(dispatcher);
    }

    public int requestFetchNotify() {
        return RequestManager.getInstance().sendFetchNotify(dispatcher);
    }

    public int requestAllNotify(boolean enabled) {
        // Each toggle sends one boolean; requestNotifyConfig sends all four at once.
        return RequestManager.getInstance().sendAllNotify(dispatcher, enabled);
    }

    public int requestCommentReplyNotify(boolean enabled) {
        return RequestManager.getInstance().sendCommentReplyNotify(dispatcher, enabled);
    }

    public int requestLikeNotify(boolean enabled) {
        return RequestManager.getInstance().sendLikeNotify(dispatcher, enabled);
    }

    public int requestImNotify(boolean enabled) {
        return RequestManager.getInstance().sendImNotify(dispatcher, enabled);
    }

    public int requestNotifyConfig(boolean all, boolean like, boolean comment, boolean im) {
        // The order is all, like, comment, im.
        return RequestManager.getInstance().sendNotifyConfig(dispatcher, all, like, comment, im);
    }

    public int requestRecentMessage() {
        return RequestManager.getInstance().sendRecentMessage(dispatcher);
    }

    public int requestFetchBookList(String bookListId) {
        // bookListId is a String here but a long in the entry requests below.
        return RequestManager.getInstance().sendFetchBookList(dispatcher, bookListId);
    }

    public int requestFetchBookListByKey(String nextUrl) {
        return RequestManager.getInstance().sendFetchBookListByKey(dispatcher, nextUrl);
    }

    public int requestSaveBookListEntries(BLEntity entity, List<BLIEntity> items) {
        // The entity and its items go in one call.
        return RequestManager.getInstance().sendSaveBookListEntries(dispatcher, entity, items);
    }

    public int requestDeleteBookLists(List<String> bookListIds) {
        // Same sender as deleteBookLists near the end.
        return RequestManager.getInstance().sendDeleteBookLists(dispatcher, bookListIds);
    }

    public int requestFetchBookListEntries(long bookListId) {
        return RequestManager.getInstance().sendFetchBookListEntries(dispatcher, bookListId);
    }

    public int requestFetchBookListEntryPage(long bookListId, int page, int pageSize) {
        // Same sender and argument order as getBookListItems near the end.
        return RequestManager.getInstance().sendFetchBookListEntryPage(dispatcher, bookListId, page, pageSize);
    }

    public int requestSubscribeBookList(List<String> bookListIds) {
        // Only the first id is parsed and sent, as a long; for ["42", "7"] the call gets 42. An
        // empty list throws IndexOutOfBoundsException and a non-numeric id throws
        // NumberFormatException before anything is sent.
        return RequestManager.getInstance().sendSubscribeBookList(dispatcher, Long.parseLong(bookListIds.get(0)));
    }

    public int requestSaveBookList(BLEntity entity) {
        return RequestManager.getInstance().sendSaveBookList(dispatcher, entity);
    }

    public int requestAddBookListEntries(long bookListId, List<BLIEntity> items) {
        // bookListId is a long and items a list of BLIEntity.
        return RequestManager.getInstance().sendAddBookListEntries(dispatcher, bookListId, items);
    }

    public int requestRemoveBookListEntries(long bookListId, List<Long> itemIds) {
        // itemIds is a list of Longs.
        return RequestManager.getInstance().sendRemoveBookListEntries(dispatcher, bookListId, itemIds);
    }

    public int requestFetchSubscribedBookLists(long bookListId) {
        // Wraps the single long id as a one-element String list, so 42 becomes ["42"]. The list
        // from Collections.singletonList cannot be modified.
        return RequestManager.getInstance().sendFetchSubscribedBookLists(dispatcher, Collections.singletonList(String.valueOf(bookListId)));
    }

    public int requestAddToBookLists(List<Long> bookListIds) {
        // A list of long ids, not Strings.
        return RequestManager.getInstance().sendAddToBookLists(dispatcher, bookListIds);
    }

    public int requestBookListsOfScope(String uuid, VisibilityScope scope) {
        // uuid then VisibilityScope; the cached variant takes the same pair.
        return RequestManager.getInstance().sendBookListsOfScope(dispatcher, uuid, scope);
    }

    public int requestCachedBookListsOfScope(String uuid, VisibilityScope scope) {
        return RequestManager.getInstance().sendCachedBookListsOfScope(dispatcher, uuid, scope);
    }

    public int requestBookStateSync(List<BLWrapper> wrappers, String userId) {
        // wrappers then userId.
        return RequestManager.getInstance().sendBookStateSync(dispatcher, wrappers, userId);
    }

    public int requestUploadImage(String imagePath) {
        // Same sender as uploadImage near the end.
        return RequestManager.getInstance().sendUploadImage(dispatcher, imagePath);
    }

    public int requestResolveImageUrls(List<String> imagePaths) {
        // Same sender as prepareImages near the end.
        return RequestManager.getInstance().sendResolveImageUrls(dispatcher, imagePaths);
    }

    public int requestActivitiesByIds(List<String> bookIds) {
        // The list passes through as given.
        return RequestManager.getInstance().sendActivitiesByIds(dispatcher, bookIds);
    }

    public int submitReview(BookReviewWrapper wrapper, boolean isAdd) {
        // The wrapper goes first and isAdd passes through after it.
        return RequestManager.getInstance().sendSaveReview(dispatcher, wrapper, isAdd);
    }

    public int requestSearchReviews(String keyword, VisibilityScope scope) {
        // keyword then scope.
        return RequestManager.getInstance().sendSearchReviews(dispatcher, keyword, scope);
    }

    public int requestReviewsByUrl(String url) {
        return RequestManager.getInstance().sendReviewsByUrl(dispatcher, url);
    }

    public int requestDeleteReviews(List<Long> ids) {
        // ids is a list of Longs; requestSubscribeReviews takes the same shape.
        return RequestManager.getInstance().sendDeleteReviews(dispatcher, ids);
    }

    public int requestSubscribeReviews(List<Long> ids) {
        return RequestManager.getInstance().sendSubscribeReviews(dispatcher, ids);
    }

    public int requestReviewDetail(long id) {
        return RequestManager.getInstance().sendReviewDetail(dispatcher, id);
    }

    public int requestBookReviews(String bookId) {
        return RequestManager.getInstance().sendBookReviews(dispatcher, bookId);
    }

    public int requestRelatedBooks(String bookId) {
        return RequestManager.getInstance().sendRelatedBooks(dispatcher, bookId);
    }

    public int requestLoadReviewDraft(boolean force) {
        // force passes through; requestDeleteReviewDraft takes the same flag.
        return RequestManager.getInstance().sendLoadReviewDraft(dispatcher, force);
    }

    public int requestDeleteReviewDraft(boolean force) {
        return RequestManager.getInstance().sendDeleteReviewDraft(dispatcher, force);
    }

    public int requestDeviceShelf(String uuid) {
        return RequestManager.getInstance().sendDeviceShelf(dispatcher, uuid);
    }

    public int requestFollowerCount(long time) {
        // Same sender as requestFollowCount near the end.
        return RequestManager.getInstance().sendFollowerCount(dispatcher, time);
    }

    public int requestAlertMessage() {
        return RequestManager.getInstance().sendAlertMessage(dispatcher);
    }

    public int requestFontList() {
        return RequestManager.getInstance().sendFontList(dispatcher);
    }

    public int requestFontDownload(long fontId, String fontPath) {
        // fontId then fontPath.
        return RequestManager.getInstance().sendFontDownload(dispatcher, fontId, fontPath);
    }

    public int requestQuestionList(String bookId) {
        // Same sender as queryBookQuestions near the end.
        return RequestManager.getInstance().sendQuestionList(dispatcher, bookId);
    }

    public int requestQuestionUrlList(String url) {
        // Same sender as queryMoreBookQuestions.
        return RequestManager.getInstance().sendQuestionUrlList(dispatcher, url);
    }

    public int requestQuestionsAtOffset(String bookId, String articleId, int articleOffset) {
        // Same sender as queryChapterQuestions; articleOffset is an int.
        return RequestManager.getInstance().sendQuestionsAtOffset(dispatcher, bookId, articleId, articleOffset);
    }

    public int requestQuestionNextPage(String url) {
        // Same sender as queryMoreChapterQuestions; requestQuestionPageUrl goes to
        // sendQuestionPageUrl instead.
        return RequestManager.getInstance().sendQuestionNextPage(dispatcher, url);
    }

    public int requestQuestionPageUrl(String url) {
        return RequestManager.getInstance().sendQuestionPageUrl(dispatcher, url);
    }

    public int requestQuestionCount(String bookId, String articleId, long time) {
        // bookId, articleId, then a long time.
        return RequestManager.getInstance().sendQuestionCount(dispatcher, bookId, articleId, time);
    }

    public int requestAddQuestion(String bookId, String question, String inviteUserUuids) {
        // Same sender as addQuestion near the end; inviteUserUuids is one String.
        return RequestManager.getInstance().sendAddQuestion(dispatcher, bookId, question, inviteUserUuids);
    }

    public int requestAddQuestionFull(String bookId, String question, String markText, String articleId, String positionInfo, String inviteUserUuids) {
        // Six strings in order: bookId, question, markText, articleId, positionInfo,
        // inviteUserUuids.
        return RequestManager.getInstance().sendAddQuestionFull(dispatcher, bookId, question, markText, articleId, positionInfo, inviteUserUuids);
    }

    public int requestQuestionDetail(long questionId) {
        // Same sender as requestQuestion near the end.
        return RequestManager.getInstance().sendQuestionDetail(dispatcher, questionId);
    }

    public int requestInvitesForQuestion(String bookId) {
        // Goes to sendInviteList; requestInviteList near the end reaches the same sender.
        return RequestManager.getInstance().sendInviteList(dispatcher, bookId);
    }

    public int requestUrlInvites(String url) {
        // Same sender as requestInviteListMore.
        return RequestManager.getInstance().sendUrlInvites(dispatcher, url);
    }

    public int requestAnswerList(String bookId, long questionId, String sortType) {
        // Same sender as requestAnswers near the end.
        return RequestManager.getInstance().sendAnswerList(dispatcher, bookId, questionId, sortType);
    }

    public int requestAnswersFromUrl(String url) {
        // Same sender as requestNextAnswers.
        return RequestManager.getInstance().sendAnswersFromUrl(dispatcher, url);
    }

    public int submitAnswer(AnswerWrapper wrapper, boolean publish) {
        // The wrapper goes first and publish passes through after it.
        return RequestManager.getInstance().sendPublishAnswer(dispatcher, wrapper, publish);
    }

    public int requestAnswerReplies(long commentId, int replyPageSize) {
        // Same sender as loadMoreComments near the end.
        return RequestManager.getInstance().sendAnswerReplies(dispatcher, commentId, replyPageSize);
    }

    public int requestAddAnswerComment(String resourceId, String content) {
        // Same sender as addAnswerComment.
        return RequestManager.getInstance().sendAddAnswerComment(dispatcher, resourceId, content);
    }

    public int requestReplyAnswerComment(long id, String content) {
        // Same sender as addCommentReply.
        return RequestManager.getInstance().sendReplyAnswerComment(dispatcher, id, content);
    }

    public int requestDeleteAnswer(long answerId) {
        return RequestManager.getInstance().sendDeleteAnswer(dispatcher, answerId);
    }

    public int requestDeleteAnswerComment(long id) {
        // Same sender as deleteComment near the end, not the one requestDeleteComment uses.
        return RequestManager.getInstance().sendDeleteAnswerComment(dispatcher, id);
    }

    public int requestAnswerCount(String bookId, long questionId, long minTime) {
        // The order is bookId, questionId, minTime.
        return RequestManager.getInstance().sendAnswerCount(dispatcher, bookId, questionId, minTime);
    }

    public int requestBookAnswers(String bookId, String sortType) {
        return RequestManager.getInstance().sendBookAnswers(dispatcher, bookId, sortType);
    }

    public int requestAnswerUrlPage(String url) {
        return RequestManager.getInstance().sendAnswerUrlPage(dispatcher, url);
    }

    public int requestLoadAnswerDraft() {
        return RequestManager.getInstance().sendLoadAnswerDraft(dispatcher);
    }

    public int requestDeleteAnswerDraft() {
        return RequestManager.getInstance().sendDeleteAnswerDraft(dispatcher);
    }

    public int requestLike(String resourceType, String resourceId) {
        // resourceType first, then resourceId; addLike, sendLike and likeAnswer reach the same
        // sender.
        return RequestManager.getInstance().sendLike(dispatcher, resourceType, resourceId);
    }

    public int requestListLikes(String resourceType, String resourceId, int page, int pageSize) {
        // The order is resourceType, resourceId, page, pageSize.
        return RequestManager.getInstance().sendListLikes(dispatcher, resourceType, resourceId, page, pageSize);
    }

    public int requestGiftList(int page, int pageSize) {
        // page then pageSize.
        return RequestManager.getInstance().sendGiftList(dispatcher, page, pageSize);
    }

    public int requestRecommendBooks() {
        return RequestManager.getInstance().sendRecommendBooks(dispatcher);
    }


    // ---- the same requests under the names the screens call them by ----

    public int followUsers(List<String> userIds) {
        // Same sender as requestFollow.
        return RequestManager.getInstance().sendFollow(dispatcher, userIds);
    }

    public int unfollowUsers(List<String> userIds) {
        // Same sender as requestUnfollow.
        return RequestManager.getInstance().sendUnfollow(dispatcher, userIds);
    }

    public int cancelFollow(List<String> userIds) {
        // Delegates to unfollowUsers, so both reach sendUnfollow with the list unchanged.
        return unfollowUsers(userIds);
    }

    public int requestFollowCount(long time) {
        // Same sender as requestFollowerCount.
        return RequestManager.getInstance().sendFollowerCount(dispatcher, time);
    }

    public int queryUserInfos(List<String> uuids) {
        // Same sender as requestUserInfos.
        return RequestManager.getInstance().sendUserInfos(dispatcher, uuids);
    }

    /** Likes a resource: the type ("BookReview", "Answer", ...) first, then its id. */
    public int addLike(String resourceType, String resourceId) {
        return RequestManager.getInstance().sendLike(dispatcher, resourceType, resourceId);
    }

    public int sendLike(String resourceType, String resourceId) {
        // Delegates to addLike with the same arguments.
        return addLike(resourceType, resourceId);
    }

    public int likeAnswer(String resourceType, String answerId) {
        // answerId fills the resourceId slot of addLike; resourceType still comes from the caller.
        return addLike(resourceType, answerId);
    }

    public int uploadImage(String path) {
        // Same sender as requestUploadImage.
        return RequestManager.getInstance().sendUploadImage(dispatcher, path);
    }

    public int prepareImages(List<String> paths) {
        // Same sender as requestResolveImageUrls.
        return RequestManager.getInstance().sendResolveImageUrls(dispatcher, paths);
    }

    public int deleteBookLists(List<String> bookListIds) {
        // Same sender as requestDeleteBookLists.
        return RequestManager.getInstance().sendDeleteBookLists(dispatcher, bookListIds);
    }

    public int getBookListItems(long bookListId, int page, int pageSize) {
        // Same sender and argument order as requestFetchBookListEntryPage.
        return RequestManager.getInstance().sendFetchBookListEntryPage(dispatcher, bookListId, page, pageSize);
    }

    public int getPayList(String type) {
        // type goes to sendByNameJ, the same sender queryByTagK uses.
        return RequestManager.getInstance().sendByNameJ(dispatcher, type);
    }

    public int queryNotices(long time) {
        // Same sender as requestMessageList.
        return RequestManager.getInstance().sendMessageList(dispatcher, time);
    }

    public int queryMoreNotices(String nextUrl) {
        // Same sender as requestMessagePath.
        return RequestManager.getInstance().sendMessagePath(dispatcher, nextUrl);
    }

    public int requestSync(long time) {
        // Same sender as requestShelfSync; time fills its syncTime slot.
        return RequestManager.getInstance().sendShelfSync(dispatcher, time);
    }

    public int queryBookQuestions(String bookId) {
        // Same sender as requestQuestionList.
        return RequestManager.getInstance().sendQuestionList(dispatcher, bookId);
    }

    public int queryMoreBookQuestions(String nextUrl) {
        // Same sender as requestQuestionUrlList.
        return RequestManager.getInstance().sendQuestionUrlList(dispatcher, nextUrl);
    }

    public int queryChapterQuestions(String bookId, String articleId, int offset) {
        // offset fills the articleOffset slot of requestQuestionsAtOffset.
        return RequestManager.getInstance().sendQuestionsAtOffset(dispatcher, bookId, articleId, offset);
    }

    public int queryMoreChapterQuestions(String nextUrl) {
        // Same sender as requestQuestionNextPage.
        return RequestManager.getInstance().sendQuestionNextPage(dispatcher, nextUrl);
    }

    public int addQuestion(String bookId, String question, String inviteUserUuids) {
        // Same sender as requestAddQuestion.
        return RequestManager.getInstance().sendAddQuestion(dispatcher, bookId, question, inviteUserUuids);
    }

    public int requestQuestion(long questionId) {
        // Same sender as requestQuestionDetail.
        return RequestManager.getInstance().sendQuestionDetail(dispatcher, questionId);
    }

    public int requestInviteList(String questionId) {
        // questionId fills the slot that requestInvitesForQuestion calls bookId; both go to
        // sendInviteList.
        return RequestManager.getInstance().sendInviteList(dispatcher, questionId);
    }

    public int requestInviteListMore(String nextUrl) {
        // Same sender as requestUrlInvites.
        return RequestManager.getInstance().sendUrlInvites(dispatcher, nextUrl);
    }

    public int requestAnswers(String bookId, long questionId, String sortType) {
        // Same sender as requestAnswerList.
        return RequestManager.getInstance().sendAnswerList(dispatcher, bookId, questionId, sortType);
    }

    public int requestNextAnswers(String nextUrl) {
        // Same sender as requestAnswersFromUrl.
        return RequestManager.getInstance().sendAnswersFromUrl(dispatcher, nextUrl);
    }

    public int loadMoreComments(long answerId, int offset) {
        // answerId fills the commentId slot of requestAnswerReplies, and offset fills its
        // replyPageSize slot.
        return RequestManager.getInstance().sendAnswerReplies(dispatcher, answerId, offset);
    }

    public int addAnswerComment(String answerId, String content) {
        // answerId fills the resourceId slot of requestAddAnswerComment.
        return RequestManager.getInstance().sendAddAnswerComment(dispatcher, answerId, content);
    }

    public int addCommentReply(long commentId, String content) {
        // Same sender as requestReplyAnswerComment.
        return RequestManager.getInstance().sendReplyAnswerComment(dispatcher, commentId, content);
    }

    /** Deletes a comment on an answer. */
    public int deleteComment(long commentId) {
        // This goes to a different sender from requestDeleteComment, which uses sendDeleteComment.
        return RequestManager.getInstance().sendDeleteAnswerComment(dispatcher, commentId);
    }
}
