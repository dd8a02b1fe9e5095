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

/**
 * Process-wide facade over RequestManager. Every request passes the one shared dispatcher, so each
 * registered ResponseCallback hears every request's outcome, not just its own. Callbacks must pick
 * out their own by task id or type.
 */
public class DataRepository {

    private static volatile DataRepository instance;

    /**
     * Set only by RepositoryListener. It turns true after the service-base and key steps succeed,
     * and back to false when either fails.
     */
    boolean ready = false;

    /**
     * Field initialisers run before the constructor body, so this is non-null when the constructor
     * registers it. The strong reference here keeps the dispatcher's weak map from dropping it.
     */
    private ResponseCallback listener = new RepositoryListener(this);

    private CallbackDispatcher dispatcher = new CallbackDispatcher();

    /**
     * Lazy creation with a second check under the class lock, so two racing first callers build
     * only one repository. The first call also registers the internal listener.
     */
    public static DataRepository getInstance() {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is the only way in, so the internal listener is registered before any
     * request can go through this repository.
     */
    private DataRepository() {
        dispatcher.addListener(listener);
    }

    /**
     * The dispatcher holds callbacks weakly. The caller must keep its own reference, or the
     * callback can silently stop receiving results. Null is ignored.
     */
    public void addListener(ResponseCallback callback) {
        dispatcher.addListener(callback);
    }

    /**
     * Also calls clear() on the callback after unregistering it. Both steps skip null.
     */
    public void removeListener(ResponseCallback callback) {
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

    /**
     * Also issued by RepositoryListener after a successful login token.
     */
    public int requestClearWebCookies() {
        return RequestManager.getInstance().sendClearWebCookies(dispatcher);
    }

    public int requestInit() {
        return RequestManager.getInstance().sendInit(dispatcher);
    }

    /**
     * True only once the service base succeeded with a usable key, or the key fetch succeeded.
     * Either error resets it.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Issued by RepositoryListener when the security key is empty or flagged for update, in place
     * of marking the repository ready.
     */
    public int requestExtraKey() {
        return RequestManager.getInstance().sendExtraKey(dispatcher);
    }

    // Once ready, either refreshes the logged-in state or falls back to the logged-out path.
    final void refreshSession() {
        // Does nothing until ready is true, so the early calls from RepositoryListener only take
        // effect in the success branches.
        if (ready) {
            // When the refresh-token flag is set, the LogoutManager path runs even for a logged-in
            // user.
            if (AppPreferences.isRefreshTokenFlag()) {
                LogoutManager.getUnreadCount();
            } else {
                if (UserSession.getInstance().isLoggedIn()) {
                    // getInstance returns this same object, because the private constructor is
                    // only reached through it.
                    DataRepository.getInstance().requestUserInfo();
                } else {
                    LogoutManager.getUnreadCount();
                }
            }
        }
    }

    /**
     * Each wrapper forwards to the RequestManager method for the same request. Here requestDictQuery
     * goes to sendDictQuery and requestBookInfo to sendBookInfo.
     */
    public int requestDictQuery(String arg0) {
        return RequestManager.getInstance().sendDictQuery(dispatcher, arg0);
    }

    public int requestBookInfo(String arg0) {
        return RequestManager.getInstance().sendBookInfo(dispatcher, arg0);
    }

    /**
     * requestCatalog goes to sendCatalog.
     */
    public int requestCatalog(String arg0) {
        return RequestManager.getInstance().sendCatalog(dispatcher, arg0);
    }

    public int requestChapterDownload(String arg0, List<String> arg1, int arg2) {
        return RequestManager.getInstance().sendChapterDownload(dispatcher, arg0, arg1, arg2);
    }

    /**
     * requestFileCache goes to sendFileCache.
     */
    public int requestFileCache() {
        return RequestManager.getInstance().sendFileCache(dispatcher);
    }

    public int requestQuickView(String arg0, boolean arg1, List<String> arg2) {
        return RequestManager.getInstance().sendQuickView(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same as requestQuickView with a null list. Whatever RequestManager does with a null list
     * applies here.
     */
    public int requestQuickView(String arg0, boolean arg1) {
        return requestQuickView(arg0, arg1, null);
    }

    /**
     * requestBookInfoTransaction goes to sendBookInfoTransaction, and requestReviewSearchUrl further down goes to sendReviewSearchUrl.
     */
    public int requestBookInfoTransaction(String arg0) {
        return RequestManager.getInstance().sendBookInfoTransaction(dispatcher, arg0);
    }

    public int requestHotWords() {
        return RequestManager.getInstance().sendHotWords(dispatcher);
    }

    /**
     * requestSearchBook with the third argument fixed at 3. For example, requestSearchBookOfThree("x", 5) sends
     * requestSearchBook(dispatcher, "x", 5, 3).
     */
    public int requestSearchBookOfThree(String arg0, int arg1) {
        return requestSearchBook(arg0, arg1, 3);
    }

    public int requestSearchAll(String arg0) {
        return RequestManager.getInstance().sendSearchAll(dispatcher, arg0);
    }

    public int requestSearchBook(String arg0, int arg1, int arg2) {
        return RequestManager.getInstance().sendSearchBook(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same target as requestSearchBook, but the last argument is fixed at 20.
     */
    public int requestSearchBookOfTwenty(String arg0, int arg1) {
        return RequestManager.getInstance().sendSearchBook(dispatcher, arg0, arg1, 20);
    }

    /**
     * requestBookSearchUrl goes to sendBookSearchUrl.
     */
    public int requestBookSearchUrl(String arg0) {
        return RequestManager.getInstance().sendBookSearchUrl(dispatcher, arg0);
    }

    /**
     * Always passes 20 as the extra argument to requestSearchUser.
     */
    public int requestSearchUser(String arg0) {
        return RequestManager.getInstance().sendSearchUser(dispatcher, arg0, 20);
    }

    /**
     * requestUserSearchUrl goes to sendUserSearchUrl.
     */
    public int requestUserSearchUrl(String arg0) {
        return RequestManager.getInstance().sendUserSearchUrl(dispatcher, arg0);
    }

    public int requestSearchReview(String arg0, int arg1) {
        return RequestManager.getInstance().sendSearchReview(dispatcher, arg0, arg1);
    }

    public int requestReviewSearchUrl(String arg0) {
        return RequestManager.getInstance().sendReviewSearchUrl(dispatcher, arg0);
    }

    public int requestSearchQuestion(String arg0, int arg1) {
        return RequestManager.getInstance().sendSearchQuestion(dispatcher, arg0, arg1);
    }

    public int requestQuestionSearchUrl(String arg0) {
        return RequestManager.getInstance().sendQuestionSearchUrl(dispatcher, arg0);
    }

    public int requestLoginToken() {
        return RequestManager.getInstance().sendLoginToken(dispatcher);
    }

    public int requestLogout() {
        return RequestManager.getInstance().sendLogout(dispatcher);
    }

    public int requestExchangeLogin() {
        return RequestManager.getInstance().sendExchangeLogin(dispatcher);
    }

    public int requestRegister(String arg0, String arg1) {
        return RequestManager.getInstance().sendRegister(dispatcher, arg0, arg1);
    }

    public int requestUserInfo() {
        return RequestManager.getInstance().sendUserInfo(dispatcher);
    }

    public int requestAccounts() {
        return RequestManager.getInstance().sendAccounts(dispatcher);
    }

    /**
     * requestBindAccount goes to sendBindAccount.
     */
    public int requestBindAccount(int arg0) {
        return RequestManager.getInstance().sendBindAccount(dispatcher, arg0);
    }

    public int requestUnbindAccount(String arg0, int arg1) {
        return RequestManager.getInstance().sendUnbindAccount(dispatcher, arg0, arg1);
    }

    /**
     * Eight arguments pass through in the same order; only arg2 is an int.
     */
    public int requestUpdateProfile(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        return RequestManager.getInstance().sendUpdateProfile(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public int requestSnsInfo(String arg0) {
        return RequestManager.getInstance().sendSnsInfo(dispatcher, arg0);
    }

    public int requestBackground(String arg0) {
        return RequestManager.getInstance().sendBackground(dispatcher, arg0);
    }

    public int requestReplyBookComment(long arg0, String arg1) {
        return RequestManager.getInstance().sendReplyBookComment(dispatcher, arg0, arg1);
    }

    public int requestDeleteComment(long arg0) {
        return RequestManager.getInstance().sendDeleteComment(dispatcher, arg0);
    }

    public int requestListReplies(long arg0, int arg1) {
        return RequestManager.getInstance().sendListReplies(dispatcher, arg0, arg1);
    }

    public int requestAddBookListComment(String arg0, String arg1) {
        return RequestManager.getInstance().sendAddBookListComment(dispatcher, arg0, arg1);
    }

    public int requestReplyBookListComment(long arg0, String arg1) {
        return RequestManager.getInstance().sendReplyBookListComment(dispatcher, arg0, arg1);
    }

    /**
     * requestPraiseComment goes to sendPraiseComment, while requestPraiseCommentById goes to sendPraiseCommentById and requestShelfSync
     * to sendShelfSync. Each is a separate request.
     */
    public int requestPraiseComment(long arg0) {
        return RequestManager.getInstance().sendPraiseComment(dispatcher, arg0);
    }

    public int requestListBookListComments(String arg0) {
        return RequestManager.getInstance().sendListBookListComments(dispatcher, arg0);
    }

    public int requestListCommentsByUrl(String arg0) {
        return RequestManager.getInstance().sendListCommentsByUrl(dispatcher, arg0);
    }

    public int requestCountBookListComments(String arg0) {
        return RequestManager.getInstance().sendCountBookListComments(dispatcher, arg0);
    }

    public int requestListComments(String arg0, String arg1) {
        return RequestManager.getInstance().sendListComments(dispatcher, arg0, arg1);
    }

    public int requestCommentsByUrl(String arg0) {
        return RequestManager.getInstance().sendCommentsByUrl(dispatcher, arg0);
    }

    public int requestAddComment(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendAddComment(dispatcher, arg0, arg1, arg2);
    }

    public int requestReplyComment(long arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendReplyComment(dispatcher, arg0, arg1, arg2);
    }

    public int requestPraiseCommentById(long arg0) {
        return RequestManager.getInstance().sendPraiseCommentById(dispatcher, arg0);
    }

    public int requestCountComments(String arg0, String arg1) {
        return RequestManager.getInstance().sendCountComments(dispatcher, arg0, arg1);
    }

    public int requestCommentDetail(long arg0, boolean arg1) {
        return RequestManager.getInstance().sendCommentDetail(dispatcher, arg0, arg1);
    }

    /**
     * Wraps the int and the object in a new TypedPayload before sending.
     */
    public int requestSaveEntity(int arg0, Object arg1) {
        return RequestManager.getInstance().sendSaveEntity(dispatcher, new TypedPayload(arg0, arg1));
    }

    public int requestClearCache() {
        return RequestManager.getInstance().sendClearCache(dispatcher);
    }

    public int requestCacheSize() {
        return RequestManager.getInstance().sendCacheSize(dispatcher);
    }

    public int requestShelfSync(long arg0) {
        return RequestManager.getInstance().sendShelfSync(dispatcher, arg0);
    }

    public int requestShelfUrl(String arg0) {
        return RequestManager.getInstance().sendShelfUrl(dispatcher, arg0);
    }

    public int requestUploadBooks(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendUploadBooks(dispatcher, arg0, arg1);
    }

    /**
     * Shorthand for requestShelf with the flags fixed at true, false.
     */
    public int requestShelf(int arg0) {
        return requestShelf(arg0, true, false);
    }

    public int requestShelf(int arg0, boolean arg1, boolean arg2) {
        return RequestManager.getInstance().sendShelf(dispatcher, arg0, arg1, arg2);
    }

    public int requestAddBooks(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendAddBooks(dispatcher, arg0, arg1);
    }

    public int requestDeleteBooks(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendDeleteBooks(dispatcher, arg0, arg1);
    }

    public int requestSwapBooks(BookState arg0, BookState arg1) {
        return RequestManager.getInstance().sendSwapBooks(dispatcher, arg0, arg1);
    }

    public int requestAuthorInfo(String arg0) {
        return RequestManager.getInstance().sendAuthorInfo(dispatcher, arg0);
    }

    public int requestAuthorBooks(String arg0) {
        return RequestManager.getInstance().sendAuthorBooks(dispatcher, arg0);
    }

    public int requestAuthorUrl(String arg0) {
        return RequestManager.getInstance().sendAuthorUrl(dispatcher, arg0);
    }

    public int requestReaderCount(long arg0, int arg1) {
        return RequestManager.getInstance().sendReaderCount(dispatcher, arg0, arg1);
    }

    public int requestReaderCounts(long arg0, List<Integer> arg1) {
        return RequestManager.getInstance().sendReaderCounts(dispatcher, arg0, arg1);
    }

    public int requestShelfById(String arg0) {
        return RequestManager.getInstance().sendShelfById(dispatcher, arg0);
    }

    public int requestShelfByName(String arg0) {
        return RequestManager.getInstance().sendShelfByName(dispatcher, arg0);
    }

    public int requestShelfByBookIdFlagged(long arg0, boolean arg1, int arg2, boolean arg3, String arg4) {
        return RequestManager.getInstance().sendShelfByBookIdFlagged(dispatcher, arg0, arg1, arg2, arg3, arg4);
    }

    public int requestShelfByTag(String arg0) {
        return RequestManager.getInstance().sendShelfByTag(dispatcher, arg0);
    }

    public int requestCreateShelf(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendCreateShelf(dispatcher, arg0, arg1, arg2);
    }

    public int requestCreateShelfFull(String arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().sendCreateShelfFull(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int requestShelvesByIds(List<String> arg0) {
        return RequestManager.getInstance().sendShelvesByIds(dispatcher, arg0);
    }

    public int requestShelfByBookId(long arg0) {
        return RequestManager.getInstance().sendShelfByBookId(dispatcher, arg0);
    }

    public int requestShelfByNames(String arg0, List<String> arg1) {
        return RequestManager.getInstance().sendShelfByNames(dispatcher, arg0, arg1);
    }

    public int requestShelfByIdFlagName(long arg0, boolean arg1, String arg2) {
        return RequestManager.getInstance().sendShelfByIdFlagName(dispatcher, arg0, arg1, arg2);
    }

    public int requestRemoveBook(long arg0) {
        return RequestManager.getInstance().sendRemoveBook(dispatcher, arg0);
    }

    public int requestBookstoreContent() {
        return RequestManager.getInstance().sendBookstoreContent(dispatcher);
    }

    public int requestBookstoreModule(long arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreModule(dispatcher, arg0, arg1);
    }

    public int requestBookstoreSubject(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreSubject(dispatcher, arg0, arg1);
    }

    public int requestBookstoreEntry(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreEntry(dispatcher, arg0, arg1);
    }

    public int requestBookstoreUrl(String arg0) {
        return RequestManager.getInstance().sendBookstoreUrl(dispatcher, arg0);
    }

    public int requestBookstorePagedEntryDefault(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstorePagedEntryDefault(dispatcher, arg0, arg1);
    }

    public int requestBookstoreAlternateUrl(String arg0) {
        return RequestManager.getInstance().sendBookstoreAlternateUrl(dispatcher, arg0);
    }

    public int requestBookstoreEntryPage(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreEntryPage(dispatcher, arg0, arg1);
    }

    public int requestBookstorePath(String arg0) {
        return RequestManager.getInstance().sendBookstorePath(dispatcher, arg0);
    }

    public int requestRecordReadTime(String arg0, long arg1) {
        return RequestManager.getInstance().sendRecordReadTime(dispatcher, arg0, arg1);
    }

    public int requestSaveReadRecord(String arg0, ReadRecord arg1) {
        return RequestManager.getInstance().sendSaveReadRecord(dispatcher, arg0, arg1);
    }

    public int requestSaveReadRange(TimeRange arg0, String arg1) {
        return RequestManager.getInstance().sendSaveReadRange(dispatcher, arg0, arg1);
    }

    public int requestListReadRecords() {
        return RequestManager.getInstance().sendListReadRecords(dispatcher);
    }

    public int requestDeleteReadRecords(String arg0) {
        return RequestManager.getInstance().sendDeleteReadRecords(dispatcher, arg0);
    }

    public int requestFetchReadRecords(String arg0) {
        return RequestManager.getInstance().sendFetchReadRecords(dispatcher, arg0);
    }

    public int requestUpdateReadRecord(ReadRecord arg0, String arg1) {
        return RequestManager.getInstance().sendUpdateReadRecord(dispatcher, arg0, arg1);
    }

    /**
     * arg3 and arg4 swap places on the way through. requestFeedback(1, "a", "b", "c", "d") sends
     * (1, "a", "b", "d", "c"). Keep the swap if you reorder parameters.
     */
    public int requestFeedback(int arg0, String arg1, String arg2, String arg3, String arg4) {
        return RequestManager.getInstance().sendFeedback(dispatcher, arg0, arg1, arg2, arg4, arg3);
    }

    /**
     * arg3 moves ahead of arg1 and arg2. requestFeedbackWithoutLog(1, "a", "b", "c") sends (1, "c", "a",
     * "b").
     */
    public int requestFeedbackWithoutLog(int arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().sendFeedbackWithoutLog(dispatcher, arg0, arg3, arg1, arg2);
    }

    public int requestBookList(String arg0) {
        return RequestManager.getInstance().sendBookList(dispatcher, arg0);
    }

    /**
     * requestBookListPage goes to sendBookListPage.
     */
    public int requestBookListPage(int arg0, String arg1) {
        return RequestManager.getInstance().sendBookListPage(dispatcher, arg0, arg1);
    }

    public int requestBookListRange(int arg0, int arg1, String arg2) {
        return RequestManager.getInstance().sendBookListRange(dispatcher, arg0, arg1, arg2);
    }

    public int requestBookListSorted(String arg0, int arg1) {
        return RequestManager.getInstance().sendBookListSorted(dispatcher, arg0, arg1);
    }

    public int requestTagsLimited(int arg0, String arg1) {
        return RequestManager.getInstance().sendTagsLimited(dispatcher, arg0, arg1);
    }

    public int requestTagsByAuthor(String arg0, String arg1) {
        return RequestManager.getInstance().sendTagsByAuthor(dispatcher, arg0, arg1);
    }

    public int requestTagsByCategory(String arg0, String arg1) {
        return RequestManager.getInstance().sendTagsByCategory(dispatcher, arg0, arg1);
    }

    public int requestFetchReadLogs(List<String> arg0) {
        return RequestManager.getInstance().sendFetchReadLogs(dispatcher, arg0);
    }

    public int requestUploadProgress(ReadProgress arg0) {
        return RequestManager.getInstance().sendUploadProgress(dispatcher, arg0);
    }

    public int requestLoadBookmarks(String arg0) {
        return RequestManager.getInstance().sendLoadBookmarks(dispatcher, arg0);
    }

    public int requestLoadLocalNotes(String arg0) {
        return RequestManager.getInstance().sendLoadLocalNotes(dispatcher, arg0);
    }

    public int requestPushBookNotes(String arg0) {
        return RequestManager.getInstance().sendPushBookNotes(dispatcher, arg0);
    }

    public int requestSyncBookNotes(long arg0, String arg1) {
        return RequestManager.getInstance().sendSyncBookNotes(dispatcher, arg0, arg1);
    }

    public int requestUploadNoteTags(List<String> arg0) {
        return RequestManager.getInstance().sendUploadNoteTags(dispatcher, arg0);
    }

    public int requestDeleteBookNotes(String arg0) {
        return RequestManager.getInstance().sendDeleteBookNotes(dispatcher, arg0);
    }

    public int requestLoadBookNotes(String arg0) {
        return RequestManager.getInstance().sendLoadBookNotes(dispatcher, arg0);
    }

    public int requestFetchBookNotes(long arg0, String arg1) {
        return RequestManager.getInstance().sendFetchBookNotes(dispatcher, arg0, arg1);
    }

    public int requestNotesForTag(long arg0) {
        return RequestManager.getInstance().sendNotesForTag(dispatcher, arg0);
    }

    public int requestSaveTag(BookTag arg0) {
        return RequestManager.getInstance().sendSaveTag(dispatcher, arg0);
    }

    public int requestSyncTagDeletions(String arg0) {
        return RequestManager.getInstance().sendSyncTagDeletions(dispatcher, arg0);
    }

    public int requestOcrImage(String arg0) {
        return RequestManager.getInstance().sendOcrImage(dispatcher, arg0);
    }

    public int queryCountRecords2() {
        return RequestManager.getInstance().sendNoArgP(dispatcher);
    }

    public int queryByRowIntName(long arg0, int arg1, String arg2) {
        return RequestManager.getInstance().sendLongIntName(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagK(String arg0) {
        return RequestManager.getInstance().sendByNameJ(dispatcher, arg0);
    }

    public int requestTagSearch(String arg0, String arg1) {
        return RequestManager.getInstance().sendTagSearch(dispatcher, arg0, arg1);
    }

    public int requestTextSearch(String arg0, String arg1) {
        return RequestManager.getInstance().sendTextSearch(dispatcher, arg0, arg1);
    }

    public int requestPageBitmap(long arg0, int arg1) {
        return RequestManager.getInstance().sendPageBitmap(dispatcher, arg0, arg1);
    }

    /**
     * The bitmap goes through as is; nothing here copies or recycles it.
     */
    public int requestCoverBitmap(long arg0, int arg1, Bitmap arg2) {
        return RequestManager.getInstance().sendCoverBitmap(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Changes the caller's card before sending. Share is switched on and stays on after return,
     * even if the request later fails. A null card throws here before any request is made.
     */
    public int requestQuoteCardBitmap(QuoteShareCard arg0, long arg1, int arg2) {
        arg0.setShareEnabled(true);
        return RequestManager.getInstance().sendQuoteCardBitmap(dispatcher, arg0, arg1, arg2);
    }

    public int requestWeiboUserInfo() {
        return RequestManager.getInstance().sendWeiboUserInfo(dispatcher);
    }

    public int requestWeixinUserInfo() {
        return RequestManager.getInstance().sendWeixinUserInfo(dispatcher);
    }

    public int requestPhoneStatus(String arg0) {
        return RequestManager.getInstance().sendPhoneStatus(dispatcher, arg0);
    }

    public int requestCheckUsername() {
        return RequestManager.getInstance().sendCheckUsername(dispatcher);
    }

    public int requestReaderList(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendReaderList(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int requestFollowedReaderList(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendFollowedReaderList(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int requestYunxinAccount() {
        return RequestManager.getInstance().sendYunxinAccount(dispatcher);
    }

    public int requestUserInfos(List<String> arg0) {
        return RequestManager.getInstance().sendUserInfos(dispatcher, arg0);
    }

    public int requestFollow(List<String> arg0) {
        return RequestManager.getInstance().sendFollow(dispatcher, arg0);
    }

    public int requestUnfollow(List<String> arg0) {
        return RequestManager.getInstance().sendUnfollow(dispatcher, arg0);
    }

    public int requestHotLeaders() {
        return RequestManager.getInstance().sendHotLeaders(dispatcher);
    }

    public int requestFollowUrl(String arg0) {
        return RequestManager.getInstance().sendFollowUrl(dispatcher, arg0);
    }

    public int requestFollowing(String arg0, String arg1) {
        return RequestManager.getInstance().sendFollowing(dispatcher, arg0, arg1);
    }

    public int requestFollowers(String arg0, String arg1) {
        return RequestManager.getInstance().sendFollowers(dispatcher, arg0, arg1);
    }

    public int requestBindSign() {
        return RequestManager.getInstance().sendBindSign(dispatcher);
    }

    public int requestMessageList(long arg0) {
        return RequestManager.getInstance().sendMessageList(dispatcher, arg0);
    }

    public int requestMessagePath(String arg0) {
        return RequestManager.getInstance().sendMessagePath(dispatcher, arg0);
    }

    public int requestActionMessageList(long arg0, String arg1) {
        return RequestManager.getInstance().sendActionMessageList(dispatcher, arg0, arg1);
    }

    public int requestMessageUrl(String arg0) {
        return RequestManager.getInstance().sendMessageUrl(dispatcher, arg0);
    }

    public int requestMessageCount() {
        return RequestManager.getInstance().sendMessageCount(dispatcher);
    }

    public int requestActionMessageCount() {
        return RequestManager.getInstance().sendActionMessageCount(dispatcher);
    }

    public int requestFetchNotify() {
        return RequestManager.getInstance().sendFetchNotify(dispatcher);
    }

    public int requestAllNotify(boolean arg0) {
        return RequestManager.getInstance().sendAllNotify(dispatcher, arg0);
    }

    public int requestCommentReplyNotify(boolean arg0) {
        return RequestManager.getInstance().sendCommentReplyNotify(dispatcher, arg0);
    }

    public int requestLikeNotify(boolean arg0) {
        return RequestManager.getInstance().sendLikeNotify(dispatcher, arg0);
    }

    public int requestImNotify(boolean arg0) {
        return RequestManager.getInstance().sendImNotify(dispatcher, arg0);
    }

    public int requestNotifyConfig(boolean arg0, boolean arg1, boolean arg2, boolean arg3) {
        return RequestManager.getInstance().sendNotifyConfig(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int requestRecentMessage() {
        return RequestManager.getInstance().sendRecentMessage(dispatcher);
    }

    public int requestFetchBookList(String arg0) {
        return RequestManager.getInstance().sendFetchBookList(dispatcher, arg0);
    }

    public int requestFetchBookListByKey(String arg0) {
        return RequestManager.getInstance().sendFetchBookListByKey(dispatcher, arg0);
    }

    public int requestSaveBookListEntries(BLEntity arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().sendSaveBookListEntries(dispatcher, arg0, arg1);
    }

    public int requestDeleteBookLists(List<String> arg0) {
        return RequestManager.getInstance().sendDeleteBookLists(dispatcher, arg0);
    }

    public int requestFetchBookListEntries(long arg0) {
        return RequestManager.getInstance().sendFetchBookListEntries(dispatcher, arg0);
    }

    public int requestFetchBookListEntryPage(long arg0, int arg1, int arg2) {
        return RequestManager.getInstance().sendFetchBookListEntryPage(dispatcher, arg0, arg1, arg2);
    }

    public int requestDeleteBookListEntries(List<String> arg0) {
        return RequestManager.getInstance().sendDeleteBookListEntries(dispatcher, Long.parseLong(arg0.get(0)));
    }

    public int requestSaveBookList(BLEntity arg0) {
        return RequestManager.getInstance().sendSaveBookList(dispatcher, arg0);
    }

    public int requestAddBookListEntries(long arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().sendAddBookListEntries(dispatcher, arg0, arg1);
    }

    public int requestRemoveBookListEntries(long arg0, List<Long> arg1) {
        return RequestManager.getInstance().sendRemoveBookListEntries(dispatcher, arg0, arg1);
    }

    public int requestFetchBookListsByIds(long arg0) {
        return RequestManager.getInstance().sendFetchBookListsByIds(dispatcher, Collections.singletonList(String.valueOf(arg0)));
    }

    public int requestRemoveBookListEntryIds(List<Long> arg0) {
        return RequestManager.getInstance().sendRemoveBookListEntryIds(dispatcher, arg0);
    }

    public int requestSetVisibility(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendSetVisibility(dispatcher, arg0, arg1);
    }

    public int requestClearVisibility(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendClearVisibility(dispatcher, arg0, arg1);
    }

    public int requestBookStateSync(List<BLWrapper> arg0, String arg1) {
        return RequestManager.getInstance().sendBookStateSync(dispatcher, arg0, arg1);
    }

    public int requestUploadImage(String arg0) {
        return RequestManager.getInstance().sendUploadImage(dispatcher, arg0);
    }

    public int requestResolveImageUrls(List<String> arg0) {
        return RequestManager.getInstance().sendResolveImageUrls(dispatcher, arg0);
    }

    public int requestActivitiesByIds(List<String> arg0) {
        return RequestManager.getInstance().sendActivitiesByIds(dispatcher, arg0);
    }

    public int submitReview(BookReviewWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().sendSaveReview(dispatcher, arg0, arg1);
    }

    public int requestSearchReviews(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendSearchReviews(dispatcher, arg0, arg1);
    }

    public int requestReviewsByUrl(String arg0) {
        return RequestManager.getInstance().sendReviewsByUrl(dispatcher, arg0);
    }

    public int requestDeleteReviews(List<Long> arg0) {
        return RequestManager.getInstance().sendDeleteReviews(dispatcher, arg0);
    }

    public int requestSubscribeReviews(List<Long> arg0) {
        return RequestManager.getInstance().sendSubscribeReviews(dispatcher, arg0);
    }

    public int requestReviewDetail(long arg0) {
        return RequestManager.getInstance().sendReviewDetail(dispatcher, arg0);
    }

    public int requestBookReviews(String arg0) {
        return RequestManager.getInstance().sendBookReviews(dispatcher, arg0);
    }

    public int requestRelatedBooks(String arg0) {
        return RequestManager.getInstance().sendRelatedBooks(dispatcher, arg0);
    }

    public int requestLoadReviewDraft(boolean arg0) {
        return RequestManager.getInstance().sendLoadReviewDraft(dispatcher, arg0);
    }

    public int requestDeleteReviewDraft(boolean arg0) {
        return RequestManager.getInstance().sendDeleteReviewDraft(dispatcher, arg0);
    }

    public int requestDeviceShelf(String arg0) {
        return RequestManager.getInstance().sendDeviceShelf(dispatcher, arg0);
    }

    public int requestFollowerCount(long arg0) {
        return RequestManager.getInstance().sendFollowerCount(dispatcher, arg0);
    }

    public int requestAlertMessage() {
        return RequestManager.getInstance().sendAlertMessage(dispatcher);
    }

    public int requestFontList() {
        return RequestManager.getInstance().sendFontList(dispatcher);
    }

    public int requestFontDownload(long arg0, String arg1) {
        return RequestManager.getInstance().sendFontDownload(dispatcher, arg0, arg1);
    }

    public int requestQuestionList(String arg0) {
        return RequestManager.getInstance().sendQuestionList(dispatcher, arg0);
    }

    public int requestQuestionUrlList(String arg0) {
        return RequestManager.getInstance().sendQuestionUrlList(dispatcher, arg0);
    }

    public int requestQuestionsAtOffset(String arg0, String arg1, int arg2) {
        return RequestManager.getInstance().sendQuestionsAtOffset(dispatcher, arg0, arg1, arg2);
    }

    public int requestQuestionNextPage(String arg0) {
        return RequestManager.getInstance().sendQuestionNextPage(dispatcher, arg0);
    }

    public int requestQuestionPageUrl(String arg0) {
        return RequestManager.getInstance().sendQuestionPageUrl(dispatcher, arg0);
    }

    public int requestQuestionCount(String arg0, String arg1, long arg2) {
        return RequestManager.getInstance().sendQuestionCount(dispatcher, arg0, arg1, arg2);
    }

    public int requestAddQuestion(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendAddQuestion(dispatcher, arg0, arg1, arg2);
    }

    public int requestAddQuestionFull(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        return RequestManager.getInstance().sendAddQuestionFull(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5);
    }

    public int requestQuestionDetail(long arg0) {
        return RequestManager.getInstance().sendQuestionDetail(dispatcher, arg0);
    }

    public int requestInvitesForQuestion(String arg0) {
        return RequestManager.getInstance().sendInviteList(dispatcher, arg0);
    }

    public int requestUrlInvites(String arg0) {
        return RequestManager.getInstance().sendUrlInvites(dispatcher, arg0);
    }

    public int requestAnswerList(String arg0, long arg1, String arg2) {
        return RequestManager.getInstance().sendAnswerList(dispatcher, arg0, arg1, arg2);
    }

    public int requestAnswersFromUrl(String arg0) {
        return RequestManager.getInstance().sendAnswersFromUrl(dispatcher, arg0);
    }

    public int submitAnswer(AnswerWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().sendPublishAnswer(dispatcher, arg0, arg1);
    }

    public int requestAnswerReplies(long arg0, int arg1) {
        return RequestManager.getInstance().sendAnswerReplies(dispatcher, arg0, arg1);
    }

    public int requestAddAnswerComment(String arg0, String arg1) {
        return RequestManager.getInstance().sendAddAnswerComment(dispatcher, arg0, arg1);
    }

    public int requestReplyAnswerComment(long arg0, String arg1) {
        return RequestManager.getInstance().sendReplyAnswerComment(dispatcher, arg0, arg1);
    }

    public int requestDeleteAnswer(long arg0) {
        return RequestManager.getInstance().sendDeleteAnswer(dispatcher, arg0);
    }

    public int requestDeleteAnswerComment(long arg0) {
        return RequestManager.getInstance().sendDeleteAnswerComment(dispatcher, arg0);
    }

    public int requestAnswerCount(String arg0, long arg1, long arg2) {
        return RequestManager.getInstance().sendAnswerCount(dispatcher, arg0, arg1, arg2);
    }

    public int requestBookAnswers(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookAnswers(dispatcher, arg0, arg1);
    }

    public int requestAnswerUrlPage(String arg0) {
        return RequestManager.getInstance().sendAnswerUrlPage(dispatcher, arg0);
    }

    public int requestCurrentUser() {
        return RequestManager.getInstance().sendCurrentUser(dispatcher);
    }

    public int requestLoginCheck() {
        return RequestManager.getInstance().sendLoginCheck(dispatcher);
    }

    public int requestLike(String arg0, String arg1) {
        return RequestManager.getInstance().sendLike(dispatcher, arg0, arg1);
    }

    public int requestListLikes(String arg0, String arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendListLikes(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int requestGiftList(int arg0, int arg1) {
        return RequestManager.getInstance().sendGiftList(dispatcher, arg0, arg1);
    }

    public int requestStatReport() {
        return RequestManager.getInstance().sendStatReport(dispatcher);
    }


    // ---- the same requests under the names the screens call them by ----

    public int followUsers(List<String> userIds) {
        return RequestManager.getInstance().sendFollow(dispatcher, userIds);
    }

    public int unfollowUsers(List<String> userIds) {
        return RequestManager.getInstance().sendUnfollow(dispatcher, userIds);
    }

    public int cancelFollow(List<String> userIds) {
        return unfollowUsers(userIds);
    }

    public int requestFollowCount(long time) {
        return RequestManager.getInstance().sendFollowerCount(dispatcher, time);
    }

    public int queryUserInfos(List<String> uuids) {
        return RequestManager.getInstance().sendUserInfos(dispatcher, uuids);
    }

    /** Likes a resource: the type ("BookReview", "Answer", ...) first, then its id. */
    public int addLike(String resourceType, String resourceId) {
        return RequestManager.getInstance().sendLike(dispatcher, resourceType, resourceId);
    }

    public int sendLike(String resourceType, String resourceId) {
        return addLike(resourceType, resourceId);
    }

    public int likeAnswer(String resourceType, String answerId) {
        return addLike(resourceType, answerId);
    }

    public int uploadImage(String path) {
        return RequestManager.getInstance().sendUploadImage(dispatcher, path);
    }

    public int prepareImages(List<String> paths) {
        return RequestManager.getInstance().sendResolveImageUrls(dispatcher, paths);
    }

    public int deleteBookLists(List<String> bookListIds) {
        return RequestManager.getInstance().sendDeleteBookLists(dispatcher, bookListIds);
    }

    public int getBookListItems(long bookListId, int page, int pageSize) {
        return RequestManager.getInstance().sendFetchBookListEntryPage(dispatcher, bookListId, page, pageSize);
    }

    public int getPayList(String type) {
        return RequestManager.getInstance().sendByNameJ(dispatcher, type);
    }

    public int queryNotices(long time) {
        return RequestManager.getInstance().sendMessageList(dispatcher, time);
    }

    public int queryMoreNotices(String nextUrl) {
        return RequestManager.getInstance().sendMessagePath(dispatcher, nextUrl);
    }

    public int requestSync(long time) {
        return RequestManager.getInstance().sendShelfSync(dispatcher, time);
    }

    public int queryBookQuestions(String bookId) {
        return RequestManager.getInstance().sendQuestionList(dispatcher, bookId);
    }

    public int queryMoreBookQuestions(String nextUrl) {
        return RequestManager.getInstance().sendQuestionUrlList(dispatcher, nextUrl);
    }

    public int queryChapterQuestions(String bookId, String articleId, int offset) {
        return RequestManager.getInstance().sendQuestionsAtOffset(dispatcher, bookId, articleId, offset);
    }

    public int queryMoreChapterQuestions(String nextUrl) {
        return RequestManager.getInstance().sendQuestionNextPage(dispatcher, nextUrl);
    }

    public int addQuestion(String bookId, String question, String inviteUserUuids) {
        return RequestManager.getInstance().sendAddQuestion(dispatcher, bookId, question, inviteUserUuids);
    }

    public int requestQuestion(long questionId) {
        return RequestManager.getInstance().sendQuestionDetail(dispatcher, questionId);
    }

    public int requestInviteList(String questionId) {
        return RequestManager.getInstance().sendInviteList(dispatcher, questionId);
    }

    public int requestInviteListMore(String nextUrl) {
        return RequestManager.getInstance().sendUrlInvites(dispatcher, nextUrl);
    }

    public int requestAnswers(String bookId, long questionId, String sortType) {
        return RequestManager.getInstance().sendAnswerList(dispatcher, bookId, questionId, sortType);
    }

    public int requestNextAnswers(String nextUrl) {
        return RequestManager.getInstance().sendAnswersFromUrl(dispatcher, nextUrl);
    }

    public int loadMoreComments(long answerId, int offset) {
        return RequestManager.getInstance().sendAnswerReplies(dispatcher, answerId, offset);
    }

    public int addAnswerComment(String answerId, String content) {
        return RequestManager.getInstance().sendAddAnswerComment(dispatcher, answerId, content);
    }

    public int addCommentReply(long commentId, String content) {
        return RequestManager.getInstance().sendReplyAnswerComment(dispatcher, commentId, content);
    }

    /** Deletes a comment on an answer. */
    public int deleteComment(long commentId) {
        return RequestManager.getInstance().sendDeleteAnswerComment(dispatcher, commentId);
    }
}
