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
     * together with queryCount.
     */
    public int queryStatus() {
        return RequestManager.getInstance().sendClearSessionCookies(dispatcher);
    }

    /**
     * Also issued by RepositoryListener after a successful login token.
     */
    public int queryCount() {
        return RequestManager.getInstance().sendClearWebCookies(dispatcher);
    }

    public int queryTotal() {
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
    public int queryRevision() {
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
                    DataRepository.getInstance().queryCountFailed();
                } else {
                    LogoutManager.getUnreadCount();
                }
            }
        }
    }

    /**
     * Several wrappers forward to a RequestManager method under a different name. Here queryByKey
     * goes to sendDictQuery and queryByName to sendBookInfo. What is sent follows the target, not the
     * wrapper's name, so keep the pairing when renaming.
     */
    public int queryByKey(String arg0) {
        return RequestManager.getInstance().sendDictQuery(dispatcher, arg0);
    }

    public int queryByName(String arg0) {
        return RequestManager.getInstance().sendBookInfo(dispatcher, arg0);
    }

    /**
     * queryById goes to sendCatalog.
     */
    public int queryById(String arg0) {
        return RequestManager.getInstance().sendCatalog(dispatcher, arg0);
    }

    public int queryByKeysList(String arg0, List<String> arg1, int arg2) {
        return RequestManager.getInstance().sendChapterDownload(dispatcher, arg0, arg1, arg2);
    }

    /**
     * queryPending goes to sendFileCache.
     */
    public int queryPending() {
        return RequestManager.getInstance().sendFileCache(dispatcher);
    }

    public int queryFiltered(String arg0, boolean arg1, List<String> arg2) {
        return RequestManager.getInstance().sendQuickView(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same as queryFiltered with a null list. Whatever RequestManager does with a null list
     * applies here.
     */
    public int queryFlag(String arg0, boolean arg1) {
        return queryFiltered(arg0, arg1, null);
    }

    /**
     * queryByTag goes to sendBookInfoTransaction, and queryByTitle further down goes to sendReviewSearchUrl.
     */
    public int queryByTag(String arg0) {
        return RequestManager.getInstance().sendBookInfoTransaction(dispatcher, arg0);
    }

    public int queryLatest() {
        return RequestManager.getInstance().sendHotWords(dispatcher);
    }

    /**
     * queryPaged with the third argument fixed at 3. For example, queryWithLimit("x", 5) sends
     * queryPaged(dispatcher, "x", 5, 3).
     */
    public int queryWithLimit(String arg0, int arg1) {
        return queryPaged(arg0, arg1, 3);
    }

    public int queryByPath(String arg0) {
        return RequestManager.getInstance().sendSearchAll(dispatcher, arg0);
    }

    public int queryPaged(String arg0, int arg1, int arg2) {
        return RequestManager.getInstance().sendSearchBook(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same target as queryPaged, but the last argument is fixed at 20.
     */
    public int queryCountLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendSearchBook(dispatcher, arg0, arg1, 20);
    }

    /**
     * queryByOwner goes to sendBookSearchUrl.
     */
    public int queryByOwner(String arg0) {
        return RequestManager.getInstance().sendBookSearchUrl(dispatcher, arg0);
    }

    /**
     * Always passes 20 as the extra argument to queryDefault.
     */
    public int queryDefault(String arg0) {
        return RequestManager.getInstance().sendSearchUser(dispatcher, arg0, 20);
    }

    /**
     * queryByCode goes to sendUserSearchUrl.
     */
    public int queryByCode(String arg0) {
        return RequestManager.getInstance().sendUserSearchUrl(dispatcher, arg0);
    }

    public int queryByIdLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendSearchReview(dispatcher, arg0, arg1);
    }

    public int queryByTitle(String arg0) {
        return RequestManager.getInstance().sendReviewSearchUrl(dispatcher, arg0);
    }

    public int queryByTypeLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendSearchQuestion(dispatcher, arg0, arg1);
    }

    public int queryByUrl(String arg0) {
        return RequestManager.getInstance().sendQuestionSearchUrl(dispatcher, arg0);
    }

    public int queryCountAll() {
        return RequestManager.getInstance().sendLoginToken(dispatcher);
    }

    public int queryCountPending() {
        return RequestManager.getInstance().sendLogout(dispatcher);
    }

    public int queryCountDone() {
        return RequestManager.getInstance().sendExchangeLogin(dispatcher);
    }

    public int queryByPair(String arg0, String arg1) {
        return RequestManager.getInstance().sendRegister(dispatcher, arg0, arg1);
    }

    public int queryCountFailed() {
        return RequestManager.getInstance().sendUserInfo(dispatcher);
    }

    public int queryCountSkipped() {
        return RequestManager.getInstance().sendAccounts(dispatcher);
    }

    /**
     * queryByIndex goes to sendBindAccount.
     */
    public int queryByIndex(int arg0) {
        return RequestManager.getInstance().sendBindAccount(dispatcher, arg0);
    }

    public int queryByKeyLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendUnbindAccount(dispatcher, arg0, arg1);
    }

    /**
     * Eight arguments pass through in the same order; only arg2 is an int.
     */
    public int submitRecord(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        return RequestManager.getInstance().sendUpdateProfile(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public int queryByHash(String arg0) {
        return RequestManager.getInstance().sendSnsInfo(dispatcher, arg0);
    }

    public int queryByNameKey(String arg0) {
        return RequestManager.getInstance().sendBackground(dispatcher, arg0);
    }

    public int queryByRowName(long arg0, String arg1) {
        return RequestManager.getInstance().sendReplyBookComment(dispatcher, arg0, arg1);
    }

    public int queryByRowId(long arg0) {
        return RequestManager.getInstance().sendDeleteComment(dispatcher, arg0);
    }

    public int queryByRowIdLimit(long arg0, int arg1) {
        return RequestManager.getInstance().sendListReplies(dispatcher, arg0, arg1);
    }

    public int queryByKeyValue(String arg0, String arg1) {
        return RequestManager.getInstance().sendAddBookListComment(dispatcher, arg0, arg1);
    }

    public int queryByRowNameB(long arg0, String arg1) {
        return RequestManager.getInstance().sendReplyBookListComment(dispatcher, arg0, arg1);
    }

    /**
     * deleteByRowId goes to sendPraiseComment, while removeRow goes to sendPraiseCommentById and removeRowAlt
     * to removeRowAlt. Each is a separate request.
     */
    public int deleteByRowId(long arg0) {
        return RequestManager.getInstance().sendPraiseComment(dispatcher, arg0);
    }

    public int queryByAuthor(String arg0) {
        return RequestManager.getInstance().sendListBookListComments(dispatcher, arg0);
    }

    public int queryByCategory(String arg0) {
        return RequestManager.getInstance().sendListCommentsByUrl(dispatcher, arg0);
    }

    public int queryByLanguage(String arg0) {
        return RequestManager.getInstance().sendCountBookListComments(dispatcher, arg0);
    }

    public int queryByRange(String arg0, String arg1) {
        return RequestManager.getInstance().sendListComments(dispatcher, arg0, arg1);
    }

    public int queryByRegion(String arg0) {
        return RequestManager.getInstance().sendCommentsByUrl(dispatcher, arg0);
    }

    public int queryByTriple(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendAddComment(dispatcher, arg0, arg1, arg2);
    }

    public int queryByRowNamePair(long arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendReplyComment(dispatcher, arg0, arg1, arg2);
    }

    public int removeRow(long arg0) {
        return RequestManager.getInstance().sendPraiseCommentById(dispatcher, arg0);
    }

    public int queryByPairAlt(String arg0, String arg1) {
        return RequestManager.getInstance().sendCountComments(dispatcher, arg0, arg1);
    }

    public int setRowFlag(long arg0, boolean arg1) {
        return RequestManager.getInstance().sendCommentDetail(dispatcher, arg0, arg1);
    }

    /**
     * Wraps the int and the object in a new TypedPayload before sending.
     */
    public int postMessage(int arg0, Object arg1) {
        return RequestManager.getInstance().sendSaveEntity(dispatcher, new TypedPayload(arg0, arg1));
    }

    public int queryCountTotal() {
        return RequestManager.getInstance().sendClearCache(dispatcher);
    }

    public int queryCountAlt() {
        return RequestManager.getInstance().sendCacheSize(dispatcher);
    }

    public int removeRowAlt(long arg0) {
        return RequestManager.getInstance().sendShelfSync(dispatcher, arg0);
    }

    public int queryByTopic(String arg0) {
        return RequestManager.getInstance().sendShelfUrl(dispatcher, arg0);
    }

    public int queryByStates(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendUploadBooks(dispatcher, arg0, arg1);
    }

    /**
     * Shorthand for queryByFlags with the flags fixed at true, false.
     */
    public int queryByStatus(int arg0) {
        return queryByFlags(arg0, true, false);
    }

    public int queryByFlags(int arg0, boolean arg1, boolean arg2) {
        return RequestManager.getInstance().sendShelf(dispatcher, arg0, arg1, arg2);
    }

    public int queryByStatesAlt(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendAddBooks(dispatcher, arg0, arg1);
    }

    public int countByStates(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendDeleteBooks(dispatcher, arg0, arg1);
    }

    public int queryByStatePair(BookState arg0, BookState arg1) {
        return RequestManager.getInstance().sendSwapBooks(dispatcher, arg0, arg1);
    }

    public int queryByRemark(String arg0) {
        return RequestManager.getInstance().sendAuthorInfo(dispatcher, arg0);
    }

    public int queryBySource(String arg0) {
        return RequestManager.getInstance().sendAuthorBooks(dispatcher, arg0);
    }

    public int queryByTarget(String arg0) {
        return RequestManager.getInstance().sendAuthorUrl(dispatcher, arg0);
    }

    public int setRowValue(long arg0, int arg1) {
        return RequestManager.getInstance().sendReaderCount(dispatcher, arg0, arg1);
    }

    public int queryByRowIds(long arg0, List<Integer> arg1) {
        return RequestManager.getInstance().sendReaderCounts(dispatcher, arg0, arg1);
    }

    public int queryByLabel(String arg0) {
        return RequestManager.getInstance().sendShelfById(dispatcher, arg0);
    }

    public int queryByGroup(String arg0) {
        return RequestManager.getInstance().sendShelfByName(dispatcher, arg0);
    }

    public int queryComplex(long arg0, boolean arg1, int arg2, boolean arg3, String arg4) {
        return RequestManager.getInstance().sendShelfByBookIdFlagged(dispatcher, arg0, arg1, arg2, arg3, arg4);
    }

    public int queryByPhrase(String arg0) {
        return RequestManager.getInstance().sendShelfByTag(dispatcher, arg0);
    }

    public int queryTriple(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendCreateShelf(dispatcher, arg0, arg1, arg2);
    }

    public int queryQuad(String arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().sendCreateShelfFull(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByList(List<String> arg0) {
        return RequestManager.getInstance().sendShelvesByIds(dispatcher, arg0);
    }

    public int queryRowE(long arg0) {
        return RequestManager.getInstance().sendShelfByBookId(dispatcher, arg0);
    }

    public int queryByKeysAlt(String arg0, List<String> arg1) {
        return RequestManager.getInstance().sendShelfByNames(dispatcher, arg0, arg1);
    }

    public int queryByFlagName(long arg0, boolean arg1, String arg2) {
        return RequestManager.getInstance().sendShelfByIdFlagName(dispatcher, arg0, arg1, arg2);
    }

    public int queryRowCount(long arg0) {
        return RequestManager.getInstance().sendRemoveBook(dispatcher, arg0);
    }

    public int queryCountBooks() {
        return RequestManager.getInstance().sendBookstoreContent(dispatcher);
    }

    public int queryByRowCode(long arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreModule(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreSubject(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair2(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreEntry(dispatcher, arg0, arg1);
    }

    public int queryByTextX(String arg0) {
        return RequestManager.getInstance().sendBookstoreUrl(dispatcher, arg0);
    }

    public int queryByKeyPair3(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstorePagedEntryDefault(dispatcher, arg0, arg1);
    }

    public int queryByNameY(String arg0) {
        return RequestManager.getInstance().sendBookstoreAlternateUrl(dispatcher, arg0);
    }

    public int queryByKeyPair4(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookstoreEntryPage(dispatcher, arg0, arg1);
    }

    public int queryByNameZ(String arg0) {
        return RequestManager.getInstance().sendBookstorePath(dispatcher, arg0);
    }

    public int queryByNameLong(String arg0, long arg1) {
        return RequestManager.getInstance().sendRecordReadTime(dispatcher, arg0, arg1);
    }

    public int queryByNameInfo(String arg0, ReadRecord arg1) {
        return RequestManager.getInstance().sendSaveReadRecord(dispatcher, arg0, arg1);
    }

    public int queryByOrder(TimeRange arg0, String arg1) {
        return RequestManager.getInstance().sendSaveReadRange(dispatcher, arg0, arg1);
    }

    public int queryCountRecords() {
        return RequestManager.getInstance().sendListReadRecords(dispatcher);
    }

    public int queryByTagA(String arg0) {
        return RequestManager.getInstance().sendDeleteReadRecords(dispatcher, arg0);
    }

    public int queryByTagB(String arg0) {
        return RequestManager.getInstance().sendFetchReadRecords(dispatcher, arg0);
    }

    public int queryByInfoName(ReadRecord arg0, String arg1) {
        return RequestManager.getInstance().sendUpdateReadRecord(dispatcher, arg0, arg1);
    }

    /**
     * arg3 and arg4 swap places on the way through. queryByFourFields(1, "a", "b", "c", "d") sends
     * (1, "a", "b", "d", "c"). Keep the swap if you reorder parameters.
     */
    public int queryByFourFields(int arg0, String arg1, String arg2, String arg3, String arg4) {
        return RequestManager.getInstance().sendFeedback(dispatcher, arg0, arg1, arg2, arg4, arg3);
    }

    /**
     * arg3 moves ahead of arg1 and arg2. queryByThreeFields(1, "a", "b", "c") sends (1, "c", "a",
     * "b").
     */
    public int queryByThreeFields(int arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().sendFeedbackWithoutLog(dispatcher, arg0, arg3, arg1, arg2);
    }

    public int queryByTagC(String arg0) {
        return RequestManager.getInstance().sendBookList(dispatcher, arg0);
    }

    /**
     * queryByIntName goes to sendBookListPage.
     */
    public int queryByIntName(int arg0, String arg1) {
        return RequestManager.getInstance().sendBookListPage(dispatcher, arg0, arg1);
    }

    public int queryByIntPair(int arg0, int arg1, String arg2) {
        return RequestManager.getInstance().sendBookListRange(dispatcher, arg0, arg1, arg2);
    }

    public int queryByNameLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendBookListSorted(dispatcher, arg0, arg1);
    }

    public int queryByIntKey(int arg0, String arg1) {
        return RequestManager.getInstance().sendTagsLimited(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair5(String arg0, String arg1) {
        return RequestManager.getInstance().sendTagsByAuthor(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair6(String arg0, String arg1) {
        return RequestManager.getInstance().sendTagsByCategory(dispatcher, arg0, arg1);
    }

    public int queryByListAlt(List<String> arg0) {
        return RequestManager.getInstance().sendFetchReadLogs(dispatcher, arg0);
    }

    public int queryByProgress(ReadProgress arg0) {
        return RequestManager.getInstance().sendUploadProgress(dispatcher, arg0);
    }

    public int queryByTagD(String arg0) {
        return RequestManager.getInstance().sendLoadBookmarks(dispatcher, arg0);
    }

    public int queryByTagE(String arg0) {
        return RequestManager.getInstance().sendLoadLocalNotes(dispatcher, arg0);
    }

    public int queryByTagF(String arg0) {
        return RequestManager.getInstance().sendPushBookNotes(dispatcher, arg0);
    }

    public int queryByRowNameAlt(long arg0, String arg1) {
        return RequestManager.getInstance().sendSyncBookNotes(dispatcher, arg0, arg1);
    }

    public int queryByListB(List<String> arg0) {
        return RequestManager.getInstance().sendUploadNoteTags(dispatcher, arg0);
    }

    public int queryByTagG(String arg0) {
        return RequestManager.getInstance().sendDeleteBookNotes(dispatcher, arg0);
    }

    public int queryByTagH(String arg0) {
        return RequestManager.getInstance().sendLoadBookNotes(dispatcher, arg0);
    }

    public int queryByRowNameC(long arg0, String arg1) {
        return RequestManager.getInstance().sendFetchBookNotes(dispatcher, arg0, arg1);
    }

    public int queryRowG(long arg0) {
        return RequestManager.getInstance().sendNotesForTag(dispatcher, arg0);
    }

    public int queryByBookTag(BookTag arg0) {
        return RequestManager.getInstance().sendSaveTag(dispatcher, arg0);
    }

    public int queryByTagI(String arg0) {
        return RequestManager.getInstance().sendSyncTagDeletions(dispatcher, arg0);
    }

    public int queryByTagJ(String arg0) {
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

    public int queryByKeyPair7(String arg0, String arg1) {
        return RequestManager.getInstance().sendTagSearch(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair8(String arg0, String arg1) {
        return RequestManager.getInstance().sendTextSearch(dispatcher, arg0, arg1);
    }

    public int queryRowIntB(long arg0, int arg1) {
        return RequestManager.getInstance().sendPageBitmap(dispatcher, arg0, arg1);
    }

    /**
     * The bitmap goes through as is; nothing here copies or recycles it.
     */
    public int submitBitmap(long arg0, int arg1, Bitmap arg2) {
        return RequestManager.getInstance().sendCoverBitmap(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Changes the caller's card before sending. Share is switched on and stays on after return,
     * even if the request later fails. A null card throws here before any request is made.
     */
    public int submitBookDraft(QuoteShareCard arg0, long arg1, int arg2) {
        arg0.setShareEnabled(true);
        return RequestManager.getInstance().sendQuoteCardBitmap(dispatcher, arg0, arg1, arg2);
    }

    public int queryCountS() {
        return RequestManager.getInstance().sendWeiboUserInfo(dispatcher);
    }

    public int queryCountT() {
        return RequestManager.getInstance().sendWeixinUserInfo(dispatcher);
    }

    public int queryByTagL(String arg0) {
        return RequestManager.getInstance().sendPhoneStatus(dispatcher, arg0);
    }

    public int queryCountU() {
        return RequestManager.getInstance().sendCheckUsername(dispatcher);
    }

    public int queryByTripleInt(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendReaderList(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByTripleIntB(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendFollowedReaderList(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryCountV() {
        return RequestManager.getInstance().sendYunxinAccount(dispatcher);
    }

    public int queryByListD(List<String> arg0) {
        return RequestManager.getInstance().sendUserInfos(dispatcher, arg0);
    }

    public int queryByListE(List<String> arg0) {
        return RequestManager.getInstance().sendFollow(dispatcher, arg0);
    }

    public int queryByListF(List<String> arg0) {
        return RequestManager.getInstance().sendUnfollow(dispatcher, arg0);
    }

    public int queryCountW() {
        return RequestManager.getInstance().sendHotLeaders(dispatcher);
    }

    public int queryByTagM(String arg0) {
        return RequestManager.getInstance().sendFollowUrl(dispatcher, arg0);
    }

    public int queryByKeyPair9(String arg0, String arg1) {
        return RequestManager.getInstance().sendFollowing(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair10(String arg0, String arg1) {
        return RequestManager.getInstance().sendFollowers(dispatcher, arg0, arg1);
    }

    public int queryCountX() {
        return RequestManager.getInstance().sendBindSign(dispatcher);
    }

    public int queryRowH(long arg0) {
        return RequestManager.getInstance().sendMessageList(dispatcher, arg0);
    }

    public int queryByTagN(String arg0) {
        return RequestManager.getInstance().sendMessagePath(dispatcher, arg0);
    }

    public int queryRowF(long arg0, String arg1) {
        return RequestManager.getInstance().sendActionMessageList(dispatcher, arg0, arg1);
    }

    public int queryByTagO(String arg0) {
        return RequestManager.getInstance().sendMessageUrl(dispatcher, arg0);
    }

    public int queryCountY() {
        return RequestManager.getInstance().sendMessageCount(dispatcher);
    }

    public int queryCountZ() {
        return RequestManager.getInstance().sendActionMessageCount(dispatcher);
    }

    public int queryCountA() {
        return RequestManager.getInstance().sendFetchNotify(dispatcher);
    }

    public int setFlagA(boolean arg0) {
        return RequestManager.getInstance().sendAllNotify(dispatcher, arg0);
    }

    public int setFlagB(boolean arg0) {
        return RequestManager.getInstance().sendCommentReplyNotify(dispatcher, arg0);
    }

    public int setFlagC(boolean arg0) {
        return RequestManager.getInstance().sendLikeNotify(dispatcher, arg0);
    }

    public int setFlagD(boolean arg0) {
        return RequestManager.getInstance().sendImNotify(dispatcher, arg0);
    }

    public int setFlags(boolean arg0, boolean arg1, boolean arg2, boolean arg3) {
        return RequestManager.getInstance().sendNotifyConfig(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryCountB() {
        return RequestManager.getInstance().sendRecentMessage(dispatcher);
    }

    public int queryByTagP(String arg0) {
        return RequestManager.getInstance().sendFetchBookList(dispatcher, arg0);
    }

    public int queryByTagQ(String arg0) {
        return RequestManager.getInstance().sendFetchBookListByKey(dispatcher, arg0);
    }

    public int submitEntities(BLEntity arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().sendSaveBookListEntries(dispatcher, arg0, arg1);
    }

    public int queryByListG(List<String> arg0) {
        return RequestManager.getInstance().sendDeleteBookLists(dispatcher, arg0);
    }

    public int queryRowI(long arg0) {
        return RequestManager.getInstance().sendFetchBookListEntries(dispatcher, arg0);
    }

    public int queryByRowIntInt(long arg0, int arg1, int arg2) {
        return RequestManager.getInstance().sendFetchBookListEntryPage(dispatcher, arg0, arg1, arg2);
    }

    public int queryByListH(List<String> arg0) {
        return RequestManager.getInstance().sendDeleteBookListEntries(dispatcher, Long.parseLong(arg0.get(0)));
    }

    public int submitEntity(BLEntity arg0) {
        return RequestManager.getInstance().sendSaveBookList(dispatcher, arg0);
    }

    public int submitEntityList(long arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().sendAddBookListEntries(dispatcher, arg0, arg1);
    }

    public int queryByRowIds2(long arg0, List<Long> arg1) {
        return RequestManager.getInstance().sendRemoveBookListEntries(dispatcher, arg0, arg1);
    }

    public int queryRowJ(long arg0) {
        return RequestManager.getInstance().sendFetchBookListsByIds(dispatcher, Collections.singletonList(String.valueOf(arg0)));
    }

    public int queryByRowIdList(List<Long> arg0) {
        return RequestManager.getInstance().sendRemoveBookListEntryIds(dispatcher, arg0);
    }

    public int queryByNameType(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendSetVisibility(dispatcher, arg0, arg1);
    }

    public int queryByNameTypeB(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendClearVisibility(dispatcher, arg0, arg1);
    }

    public int submitWrappers(List<BLWrapper> arg0, String arg1) {
        return RequestManager.getInstance().sendBookStateSync(dispatcher, arg0, arg1);
    }

    public int queryByTagR(String arg0) {
        return RequestManager.getInstance().sendUploadImage(dispatcher, arg0);
    }

    public int queryByListJ(List<String> arg0) {
        return RequestManager.getInstance().sendResolveImageUrls(dispatcher, arg0);
    }

    public int queryByListK(List<String> arg0) {
        return RequestManager.getInstance().sendActivitiesByIds(dispatcher, arg0);
    }

    public int submitReview(BookReviewWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().sendSaveReview(dispatcher, arg0, arg1);
    }

    public int queryByNameTypeC(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendSearchReviews(dispatcher, arg0, arg1);
    }

    public int queryByTagS(String arg0) {
        return RequestManager.getInstance().sendReviewsByUrl(dispatcher, arg0);
    }

    public int queryByRowIdsL(List<Long> arg0) {
        return RequestManager.getInstance().sendDeleteReviews(dispatcher, arg0);
    }

    public int queryByRowIdsM(List<Long> arg0) {
        return RequestManager.getInstance().sendSubscribeReviews(dispatcher, arg0);
    }

    public int queryRowK(long arg0) {
        return RequestManager.getInstance().sendReviewDetail(dispatcher, arg0);
    }

    public int queryByTagT(String arg0) {
        return RequestManager.getInstance().sendBookReviews(dispatcher, arg0);
    }

    public int queryByTagU(String arg0) {
        return RequestManager.getInstance().sendRelatedBooks(dispatcher, arg0);
    }

    public int setFlagE(boolean arg0) {
        return RequestManager.getInstance().sendLoadReviewDraft(dispatcher, arg0);
    }

    public int setFlagF(boolean arg0) {
        return RequestManager.getInstance().sendDeleteReviewDraft(dispatcher, arg0);
    }

    public int queryByTagV(String arg0) {
        return RequestManager.getInstance().sendDeviceShelf(dispatcher, arg0);
    }

    public int queryRowL(long arg0) {
        return RequestManager.getInstance().sendFollowerCount(dispatcher, arg0);
    }

    public int queryCountC() {
        return RequestManager.getInstance().sendAlertMessage(dispatcher);
    }

    public int queryCountD() {
        return RequestManager.getInstance().sendFontList(dispatcher);
    }

    public int queryRowG2(long arg0, String arg1) {
        return RequestManager.getInstance().sendFontDownload(dispatcher, arg0, arg1);
    }

    public int queryByTagW(String arg0) {
        return RequestManager.getInstance().sendQuestionList(dispatcher, arg0);
    }

    public int queryByTagX(String arg0) {
        return RequestManager.getInstance().sendQuestionUrlList(dispatcher, arg0);
    }

    public int queryByNameIntB(String arg0, String arg1, int arg2) {
        return RequestManager.getInstance().sendQuestionsAtOffset(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagY(String arg0) {
        return RequestManager.getInstance().sendQuestionNextPage(dispatcher, arg0);
    }

    public int queryByTagZ(String arg0) {
        return RequestManager.getInstance().sendQuestionPageUrl(dispatcher, arg0);
    }

    public int queryByNameLongB(String arg0, String arg1, long arg2) {
        return RequestManager.getInstance().sendQuestionCount(dispatcher, arg0, arg1, arg2);
    }

    public int queryTripleC(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendAddQuestion(dispatcher, arg0, arg1, arg2);
    }

    public int submitSixFields(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        return RequestManager.getInstance().sendAddQuestionFull(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5);
    }

    public int queryRowM(long arg0) {
        return RequestManager.getInstance().sendQuestionDetail(dispatcher, arg0);
    }

    public int queryByTagAA(String arg0) {
        return RequestManager.getInstance().sendInviteList(dispatcher, arg0);
    }

    public int queryByTagAB(String arg0) {
        return RequestManager.getInstance().sendUrlInvites(dispatcher, arg0);
    }

    public int queryByNameLongC(String arg0, long arg1, String arg2) {
        return RequestManager.getInstance().sendAnswerList(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagAC(String arg0) {
        return RequestManager.getInstance().sendAnswersFromUrl(dispatcher, arg0);
    }

    public int submitAnswer(AnswerWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().sendPublishAnswer(dispatcher, arg0, arg1);
    }

    public int queryRowIntC(long arg0, int arg1) {
        return RequestManager.getInstance().sendAnswerReplies(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair11(String arg0, String arg1) {
        return RequestManager.getInstance().sendAddAnswerComment(dispatcher, arg0, arg1);
    }

    public int queryRowStrH(long arg0, String arg1) {
        return RequestManager.getInstance().sendReplyAnswerComment(dispatcher, arg0, arg1);
    }

    public int queryRowN(long arg0) {
        return RequestManager.getInstance().sendDeleteAnswer(dispatcher, arg0);
    }

    public int queryRowO(long arg0) {
        return RequestManager.getInstance().sendDeleteAnswerComment(dispatcher, arg0);
    }

    public int queryByNameTwoLong(String arg0, long arg1, long arg2) {
        return RequestManager.getInstance().sendAnswerCount(dispatcher, arg0, arg1, arg2);
    }

    public int queryByKeyPair12(String arg0, String arg1) {
        return RequestManager.getInstance().sendBookAnswers(dispatcher, arg0, arg1);
    }

    public int queryByTagAD(String arg0) {
        return RequestManager.getInstance().sendAnswerUrlPage(dispatcher, arg0);
    }

    public int queryCountE() {
        return RequestManager.getInstance().sendCurrentUser(dispatcher);
    }

    public int queryCountF() {
        return RequestManager.getInstance().sendLoginCheck(dispatcher);
    }

    public int queryByKeyPair13(String arg0, String arg1) {
        return RequestManager.getInstance().sendLike(dispatcher, arg0, arg1);
    }

    public int queryByNameTwoInt(String arg0, String arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendListLikes(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByTwoInts(int arg0, int arg1) {
        return RequestManager.getInstance().sendGiftList(dispatcher, arg0, arg1);
    }

    public int queryCountG() {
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
