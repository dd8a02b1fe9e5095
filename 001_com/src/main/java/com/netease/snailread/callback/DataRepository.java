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

import java.util.List;

/**
 * Process-wide facade over RequestManager. Every request passes the one shared dispatcher, so each
 * registered ResponseCallback hears every request's outcome, not just its own. Callbacks must pick
 * out their own by task id or type.
 */
public class DataRepository {

    private static DataRepository instance;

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
     * The mode is passed straight through as RequestManager's concurrency setting.
     */
    public void setMode(int mode) {
        RequestManager.getInstance().setConcurrency(mode);
    }

    /**
     * Also issued by RepositoryListener after login-token error 451 and other-device error 452,
     * together with queryCount.
     */
    public int queryStatus() {
        return RequestManager.getInstance().sendDefault(dispatcher);
    }

    /**
     * Also issued by RepositoryListener after a successful login token.
     */
    public int queryCount() {
        return RequestManager.getInstance().sendAlternate(dispatcher);
    }

    public int queryTotal() {
        return RequestManager.getInstance().sendCount(dispatcher);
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
        return RequestManager.getInstance().queryRevision(dispatcher);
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
     * goes to sendByName and queryByName to sendByKey. What is sent follows the target, not the
     * wrapper's name, so keep the pairing when renaming.
     */
    public int queryByKey(String arg0) {
        return RequestManager.getInstance().sendByName(dispatcher, arg0);
    }

    public int queryByName(String arg0) {
        return RequestManager.getInstance().sendByKey(dispatcher, arg0);
    }

    /**
     * queryById goes to sendByToken.
     */
    public int queryById(String arg0) {
        return RequestManager.getInstance().sendByToken(dispatcher, arg0);
    }

    public int queryByKeysList(String arg0, List<String> arg1) {
        return RequestManager.getInstance().queryByKeysList(dispatcher, arg0, arg1);
    }

    /**
     * queryPending goes to sendRead.
     */
    public int queryPending() {
        return RequestManager.getInstance().sendRead(dispatcher);
    }

    public int queryFiltered(String arg0, boolean arg1, List<String> arg2) {
        return RequestManager.getInstance().queryFiltered(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same as queryFiltered with a null list. Whatever RequestManager does with a null list
     * applies here.
     */
    public int queryFlag(String arg0, boolean arg1) {
        return queryFiltered(arg0, arg1, null);
    }

    /**
     * queryByTag goes to sendByTitle, and queryByTitle further down goes to sendByCode.
     */
    public int queryByTag(String arg0) {
        return RequestManager.getInstance().sendByTitle(dispatcher, arg0);
    }

    public int queryLatest() {
        return RequestManager.getInstance().queryLatest(dispatcher);
    }

    /**
     * queryPaged with the third argument fixed at 3. For example, queryWithLimit("x", 5) sends
     * queryPaged(dispatcher, "x", 5, 3).
     */
    public int queryWithLimit(String arg0, int arg1) {
        return queryPaged(arg0, arg1, 3);
    }

    public int queryByPath(String arg0) {
        return RequestManager.getInstance().sendByPath(dispatcher, arg0);
    }

    public int queryPaged(String arg0, int arg1, int arg2) {
        return RequestManager.getInstance().queryPaged(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same target as queryPaged, but the last argument is fixed at 20.
     */
    public int queryCountLimit(String arg0, int arg1) {
        return RequestManager.getInstance().queryPaged(dispatcher, arg0, arg1, 20);
    }

    /**
     * queryByOwner goes to sendByIdentifier.
     */
    public int queryByOwner(String arg0) {
        return RequestManager.getInstance().sendByIdentifier(dispatcher, arg0);
    }

    /**
     * Always passes 20 as the extra argument to queryDefault.
     */
    public int queryDefault(String arg0) {
        return RequestManager.getInstance().queryDefault(dispatcher, arg0, 20);
    }

    /**
     * queryByCode goes to sendByAlias.
     */
    public int queryByCode(String arg0) {
        return RequestManager.getInstance().sendByAlias(dispatcher, arg0);
    }

    public int queryByIdLimit(String arg0, int arg1) {
        return RequestManager.getInstance().queryByIdLimit(dispatcher, arg0, arg1);
    }

    public int queryByTitle(String arg0) {
        return RequestManager.getInstance().sendByCode(dispatcher, arg0);
    }

    public int queryByTypeLimit(String arg0, int arg1) {
        return RequestManager.getInstance().queryByTypeLimit(dispatcher, arg0, arg1);
    }

    public int queryByUrl(String arg0) {
        return RequestManager.getInstance().sendByUrl(dispatcher, arg0);
    }

    public int queryCountAll() {
        return RequestManager.getInstance().queryCountAll(dispatcher);
    }

    public int queryCountPending() {
        return RequestManager.getInstance().queryCountPending(dispatcher);
    }

    public int queryCountDone() {
        return RequestManager.getInstance().queryCountDone(dispatcher);
    }

    public int queryByPair(String arg0, String arg1) {
        return RequestManager.getInstance().sendPair(dispatcher, arg0, arg1);
    }

    public int queryCountFailed() {
        return RequestManager.getInstance().queryCountFailed(dispatcher);
    }

    public int queryCountSkipped() {
        return RequestManager.getInstance().queryCountSkipped(dispatcher);
    }

    /**
     * queryByIndex goes to sendByCount.
     */
    public int queryByIndex(int arg0) {
        return RequestManager.getInstance().sendByCount(dispatcher, arg0);
    }

    public int queryByKeyLimit(String arg0, int arg1) {
        return RequestManager.getInstance().queryByKeyLimit(dispatcher, arg0, arg1);
    }

    /**
     * Eight arguments pass through in the same order; only arg2 is an int.
     */
    public int submitRecord(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        return RequestManager.getInstance().submitRecord(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public int queryByHash(String arg0) {
        return RequestManager.getInstance().queryByHash(dispatcher, arg0);
    }

    public int queryByNameKey(String arg0) {
        return RequestManager.getInstance().queryByNameKey(dispatcher, arg0);
    }

    public int queryByRowName(long arg0, String arg1) {
        return RequestManager.getInstance().sendByIdAndName(dispatcher, arg0, arg1);
    }

    public int queryByRowId(long arg0) {
        return RequestManager.getInstance().sendById(dispatcher, arg0);
    }

    public int queryByRowIdLimit(long arg0, int arg1) {
        return RequestManager.getInstance().sendByIdAndIndex(dispatcher, arg0, arg1);
    }

    public int queryByKeyValue(String arg0, String arg1) {
        return RequestManager.getInstance().sendNamePair(dispatcher, arg0, arg1);
    }

    public int queryByRowNameB(long arg0, String arg1) {
        return RequestManager.getInstance().queryByRowNameB(dispatcher, arg0, arg1);
    }

    /**
     * deleteByRowId goes to sendByIdOnly, while removeRow goes to sendByIdCount and removeRowAlt
     * to removeRowAlt. Each is a separate request.
     */
    public int deleteByRowId(long arg0) {
        return RequestManager.getInstance().sendByIdOnly(dispatcher, arg0);
    }

    public int queryByAuthor(String arg0) {
        return RequestManager.getInstance().queryByAuthor(dispatcher, arg0);
    }

    public int queryByCategory(String arg0) {
        return RequestManager.getInstance().queryByCategory(dispatcher, arg0);
    }

    public int queryByLanguage(String arg0) {
        return RequestManager.getInstance().queryByLanguage(dispatcher, arg0);
    }

    public int queryByRange(String arg0, String arg1) {
        return RequestManager.getInstance().sendByPairKey(dispatcher, arg0, arg1);
    }

    public int queryByRegion(String arg0) {
        return RequestManager.getInstance().queryByRegion(dispatcher, arg0);
    }

    public int queryByTriple(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendTriple(dispatcher, arg0, arg1, arg2);
    }

    public int queryByRowNamePair(long arg0, String arg1, String arg2) {
        return RequestManager.getInstance().queryByRowNamePair(dispatcher, arg0, arg1, arg2);
    }

    public int removeRow(long arg0) {
        return RequestManager.getInstance().sendByIdCount(dispatcher, arg0);
    }

    public int queryByPairAlt(String arg0, String arg1) {
        return RequestManager.getInstance().queryByPairAlt(dispatcher, arg0, arg1);
    }

    public int setRowFlag(long arg0, boolean arg1) {
        return RequestManager.getInstance().setRowFlag(dispatcher, arg0, arg1);
    }

    /**
     * Wraps the int and the object in a new TypedPayload before sending.
     */
    public int postMessage(int arg0, Object arg1) {
        return RequestManager.getInstance().postMessage(dispatcher, new TypedPayload(arg0, arg1));
    }

    public int queryCountTotal() {
        return RequestManager.getInstance().queryCountTotal(dispatcher);
    }

    public int queryCountAlt() {
        return RequestManager.getInstance().queryCountAlt(dispatcher);
    }

    public int removeRowAlt(long arg0) {
        return RequestManager.getInstance().removeRowAlt(dispatcher, arg0);
    }

    public int queryByTopic(String arg0) {
        return RequestManager.getInstance().queryByTopic(dispatcher, arg0);
    }

    public int queryByStates(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().queryByStates(dispatcher, arg0, arg1);
    }

    /**
     * Shorthand for queryByFlags with the flags fixed at true, false.
     */
    public int queryByStatus(int arg0) {
        return queryByFlags(arg0, true, false);
    }

    public int queryByFlags(int arg0, boolean arg1, boolean arg2) {
        return RequestManager.getInstance().queryByFlags(dispatcher, arg0, arg1, arg2);
    }

    public int queryByStatesAlt(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().queryByStatesAlt(dispatcher, arg0, arg1);
    }

    public int countByStates(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().countByStates(dispatcher, arg0, arg1);
    }

    public int queryByStatePair(BookState arg0, BookState arg1) {
        return RequestManager.getInstance().queryByStatePair(dispatcher, arg0, arg1);
    }

    public int queryByRemark(String arg0) {
        return RequestManager.getInstance().queryByRemark(dispatcher, arg0);
    }

    public int queryBySource(String arg0) {
        return RequestManager.getInstance().queryBySource(dispatcher, arg0);
    }

    public int queryByTarget(String arg0) {
        return RequestManager.getInstance().queryByTarget(dispatcher, arg0);
    }

    public int setRowValue(long arg0, int arg1) {
        return RequestManager.getInstance().setRowValue(dispatcher, arg0, arg1);
    }

    public int queryByRowIds(long arg0, List<Integer> arg1) {
        return RequestManager.getInstance().queryByRowIds(dispatcher, arg0, arg1);
    }

    public int queryByLabel(String arg0) {
        return RequestManager.getInstance().queryByLabel(dispatcher, arg0);
    }

    public int queryByGroup(String arg0) {
        return RequestManager.getInstance().queryByGroup(dispatcher, arg0);
    }

    public int queryComplex(long arg0, boolean arg1, int arg2, boolean arg3, String arg4) {
        return RequestManager.getInstance().queryComplex(dispatcher, arg0, arg1, arg2, arg3, arg4);
    }

    public int queryByPhrase(String arg0) {
        return RequestManager.getInstance().queryByPhrase(dispatcher, arg0);
    }

    public int queryTriple(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().queryTriple(dispatcher, arg0, arg1, arg2);
    }

    public int queryQuad(String arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().queryQuad(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByList(List<String> arg0) {
        return RequestManager.getInstance().queryByList(dispatcher, arg0);
    }

    public int queryRowE(long arg0) {
        return RequestManager.getInstance().queryRowE(dispatcher, arg0);
    }

    public int queryByKeysAlt(String arg0, List<String> arg1) {
        return RequestManager.getInstance().queryByKeysAlt(dispatcher, arg0, arg1);
    }

    public int queryByFlagName(long arg0, boolean arg1, String arg2) {
        return RequestManager.getInstance().queryByFlagName(dispatcher, arg0, arg1, arg2);
    }

    public int queryRowCount(long arg0) {
        return RequestManager.getInstance().queryRowCount(dispatcher, arg0);
    }

    public int queryCountBooks() {
        return RequestManager.getInstance().queryCountBooks(dispatcher);
    }

    public int queryByRowCode(long arg0, String arg1) {
        return RequestManager.getInstance().queryByRowCode(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair2(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair2(dispatcher, arg0, arg1);
    }

    public int queryByTextX(String arg0) {
        return RequestManager.getInstance().queryByTextX(dispatcher, arg0);
    }

    public int queryByKeyPair3(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair3(dispatcher, arg0, arg1);
    }

    public int queryByNameY(String arg0) {
        return RequestManager.getInstance().queryByNameY(dispatcher, arg0);
    }

    public int queryByKeyPair4(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair4(dispatcher, arg0, arg1);
    }

    public int queryByNameZ(String arg0) {
        return RequestManager.getInstance().queryByNameZ(dispatcher, arg0);
    }

    public int queryByNameLong(String arg0, long arg1) {
        return RequestManager.getInstance().queryByNameLong(dispatcher, arg0, arg1);
    }

    public int queryByNameInfo(String arg0, ReadRecord arg1) {
        return RequestManager.getInstance().queryByNameInfo(dispatcher, arg0, arg1);
    }

    public int queryByOrder(TimeRange arg0, String arg1) {
        return RequestManager.getInstance().queryByOrder(dispatcher, arg0, arg1);
    }

    public int queryCountRecords() {
        return RequestManager.getInstance().queryCountRecords(dispatcher);
    }

    public int queryByTagA(String arg0) {
        return RequestManager.getInstance().queryByTagA(dispatcher, arg0);
    }

    public int queryByTagB(String arg0) {
        return RequestManager.getInstance().queryByTagB(dispatcher, arg0);
    }

    public int queryByInfoName(ReadRecord arg0, String arg1) {
        return RequestManager.getInstance().queryByInfoName(dispatcher, arg0, arg1);
    }

    /**
     * arg3 and arg4 swap places on the way through. queryByFourFields(1, "a", "b", "c", "d") sends
     * (1, "a", "b", "d", "c"). Keep the swap if you reorder parameters.
     */
    public int queryByFourFields(int arg0, String arg1, String arg2, String arg3, String arg4) {
        return RequestManager.getInstance().queryByFourFields(dispatcher, arg0, arg1, arg2, arg4, arg3);
    }

    /**
     * arg3 moves ahead of arg1 and arg2. queryByThreeFields(1, "a", "b", "c") sends (1, "c", "a",
     * "b").
     */
    public int queryByThreeFields(int arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().queryByThreeFields(dispatcher, arg0, arg3, arg1, arg2);
    }

    public int queryByTagC(String arg0) {
        return RequestManager.getInstance().queryByTagC(dispatcher, arg0);
    }

    /**
     * queryByIntName goes to sendIntString.
     */
    public int queryByIntName(int arg0, String arg1) {
        return RequestManager.getInstance().sendIntString(dispatcher, arg0, arg1);
    }

    public int queryByIntPair(int arg0, int arg1, String arg2) {
        return RequestManager.getInstance().queryByIntPair(dispatcher, arg0, arg1, arg2);
    }

    public int queryByNameLimit(String arg0, int arg1) {
        return RequestManager.getInstance().queryByNameLimit(dispatcher, arg0, arg1);
    }

    public int queryByIntKey(int arg0, String arg1) {
        return RequestManager.getInstance().queryByIntKey(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair5(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair5(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair6(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair6(dispatcher, arg0, arg1);
    }

    public int queryByListAlt(List<String> arg0) {
        return RequestManager.getInstance().queryByListAlt(dispatcher, arg0);
    }

    public int queryByProgress(ReadProgress arg0) {
        return RequestManager.getInstance().queryByProgress(dispatcher, arg0);
    }

    public int queryByTagD(String arg0) {
        return RequestManager.getInstance().queryByTagD(dispatcher, arg0);
    }

    public int queryByTagE(String arg0) {
        return RequestManager.getInstance().queryByTagE(dispatcher, arg0);
    }

    public int queryByTagF(String arg0) {
        return RequestManager.getInstance().queryByTagF(dispatcher, arg0);
    }

    public int queryByRowNameAlt(long arg0, String arg1) {
        return RequestManager.getInstance().queryByRowNameAlt(dispatcher, arg0, arg1);
    }

    public int queryByListB(List<String> arg0) {
        return RequestManager.getInstance().queryByListB(dispatcher, arg0);
    }

    public int queryByTagG(String arg0) {
        return RequestManager.getInstance().queryByTagG(dispatcher, arg0);
    }

    public int queryByTagH(String arg0) {
        return RequestManager.getInstance().queryByTagH(dispatcher, arg0);
    }

    public int queryByRowNameC(long arg0, String arg1) {
        return RequestManager.getInstance().queryByRowNameC(dispatcher, arg0, arg1);
    }

    public int queryRowG(long arg0) {
        return RequestManager.getInstance().queryRowG(dispatcher, arg0);
    }

    public int queryByBookTag(BookTag arg0) {
        return RequestManager.getInstance().queryByBookTag(dispatcher, arg0);
    }

    public int queryByTagI(String arg0) {
        return RequestManager.getInstance().queryByTagI(dispatcher, arg0);
    }

    public int queryByTagJ(String arg0) {
        return RequestManager.getInstance().queryByTagJ(dispatcher, arg0);
    }

    public int queryCountRecords2() {
        return RequestManager.getInstance().queryCountRecords2(dispatcher);
    }

    public int queryByRowIntName(long arg0, int arg1, String arg2) {
        return RequestManager.getInstance().queryByRowIntName(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagK(String arg0) {
        return RequestManager.getInstance().queryByTagK(dispatcher, arg0);
    }

    public int queryByKeyPair7(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair7(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair8(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair8(dispatcher, arg0, arg1);
    }

    public int queryRowIntB(long arg0, int arg1) {
        return RequestManager.getInstance().queryRowIntB(dispatcher, arg0, arg1);
    }

    /**
     * The bitmap goes through as is; nothing here copies or recycles it.
     */
    public int submitBitmap(long arg0, int arg1, Bitmap arg2) {
        return RequestManager.getInstance().submitBitmap(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Changes the caller's card before sending. Share is switched on and stays on after return,
     * even if the request later fails. A null card throws here before any request is made.
     */
    public int submitBookDraft(QuoteShareCard arg0, long arg1, int arg2) {
        arg0.setShareEnabled(true);
        return RequestManager.getInstance().submitBookDraft(dispatcher, arg0, arg1, arg2);
    }

    public int queryCountS() {
        return RequestManager.getInstance().queryCountS(dispatcher);
    }

    public int queryCountT() {
        return RequestManager.getInstance().queryCountT(dispatcher);
    }

    public int queryByTagL(String arg0) {
        return RequestManager.getInstance().queryByTagL(dispatcher, arg0);
    }

    public int queryCountU() {
        return RequestManager.getInstance().queryCountU(dispatcher);
    }

    public int queryByTripleInt(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().queryByTripleInt(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByTripleIntB(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().queryByTripleIntB(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryCountV() {
        return RequestManager.getInstance().queryCountV(dispatcher);
    }

    public int queryByListD(List<String> arg0) {
        return RequestManager.getInstance().queryByListD(dispatcher, arg0);
    }

    public int queryByListE(List<String> arg0) {
        return RequestManager.getInstance().queryByListE(dispatcher, arg0);
    }

    public int queryByListF(List<String> arg0) {
        return RequestManager.getInstance().queryByListF(dispatcher, arg0);
    }

    public int queryCountW() {
        return RequestManager.getInstance().queryCountW(dispatcher);
    }

    public int queryByTagM(String arg0) {
        return RequestManager.getInstance().queryByTagM(dispatcher, arg0);
    }

    public int queryByKeyPair9(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair9(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair10(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair10(dispatcher, arg0, arg1);
    }

    public int queryCountX() {
        return RequestManager.getInstance().queryCountX(dispatcher);
    }

    public int queryRowH(long arg0) {
        return RequestManager.getInstance().queryRowH(dispatcher, arg0);
    }

    public int queryByTagN(String arg0) {
        return RequestManager.getInstance().queryByTagN(dispatcher, arg0);
    }

    public int queryRowF(long arg0, String arg1) {
        return RequestManager.getInstance().queryRowF(dispatcher, arg0, arg1);
    }

    public int queryByTagO(String arg0) {
        return RequestManager.getInstance().queryByTagO(dispatcher, arg0);
    }

    public int queryCountY() {
        return RequestManager.getInstance().queryCountY(dispatcher);
    }

    public int queryCountZ() {
        return RequestManager.getInstance().queryCountZ(dispatcher);
    }

    public int queryCountA() {
        return RequestManager.getInstance().queryCountA(dispatcher);
    }

    public int setFlagA(boolean arg0) {
        return RequestManager.getInstance().setFlagA(dispatcher, arg0);
    }

    public int setFlagB(boolean arg0) {
        return RequestManager.getInstance().setFlagB(dispatcher, arg0);
    }

    public int setFlagC(boolean arg0) {
        return RequestManager.getInstance().setFlagC(dispatcher, arg0);
    }

    public int setFlagD(boolean arg0) {
        return RequestManager.getInstance().setFlagD(dispatcher, arg0);
    }

    public int setFlags(boolean arg0, boolean arg1, boolean arg2, boolean arg3) {
        return RequestManager.getInstance().setFlags(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryCountB() {
        return RequestManager.getInstance().queryCountB(dispatcher);
    }

    public int queryByTagP(String arg0) {
        return RequestManager.getInstance().queryByTagP(dispatcher, arg0);
    }

    public int queryByTagQ(String arg0) {
        return RequestManager.getInstance().queryByTagQ(dispatcher, arg0);
    }

    public int submitEntities(BLEntity arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().submitEntities(dispatcher, arg0, arg1);
    }

    public int queryByListG(List<String> arg0) {
        return RequestManager.getInstance().queryByListG(dispatcher, arg0);
    }

    public int queryRowI(long arg0) {
        return RequestManager.getInstance().queryRowI(dispatcher, arg0);
    }

    public int queryByRowIntInt(long arg0, int arg1, int arg2) {
        return RequestManager.getInstance().queryByRowIntInt(dispatcher, arg0, arg1, arg2);
    }

    public int queryByListH(List<String> arg0) {
        return RequestManager.getInstance().queryByListH(dispatcher, arg0);
    }

    public int submitEntity(BLEntity arg0) {
        return RequestManager.getInstance().submitEntity(dispatcher, arg0);
    }

    public int submitEntityList(long arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().submitEntityList(dispatcher, arg0, arg1);
    }

    public int queryByRowIds2(long arg0, List<Long> arg1) {
        return RequestManager.getInstance().queryByRowIds2(dispatcher, arg0, arg1);
    }

    public int queryRowJ(long arg0) {
        return RequestManager.getInstance().queryRowJ(dispatcher, arg0);
    }

    public int queryByRowIdList(List<Long> arg0) {
        return RequestManager.getInstance().queryByRowIdList(dispatcher, arg0);
    }

    public int queryByNameType(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().queryByNameType(dispatcher, arg0, arg1);
    }

    public int queryByNameTypeB(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().queryByNameTypeB(dispatcher, arg0, arg1);
    }

    public int submitWrappers(List<BLWrapper> arg0, String arg1) {
        return RequestManager.getInstance().submitWrappers(dispatcher, arg0, arg1);
    }

    public int queryByTagR(String arg0) {
        return RequestManager.getInstance().queryByTagR(dispatcher, arg0);
    }

    public int queryByListJ(List<String> arg0) {
        return RequestManager.getInstance().queryByListJ(dispatcher, arg0);
    }

    public int queryByListK(List<String> arg0) {
        return RequestManager.getInstance().queryByListK(dispatcher, arg0);
    }

    public int submitReview(BookReviewWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().submitReview(dispatcher, arg0, arg1);
    }

    public int queryByNameTypeC(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().queryByNameTypeC(dispatcher, arg0, arg1);
    }

    public int queryByTagS(String arg0) {
        return RequestManager.getInstance().queryByTagS(dispatcher, arg0);
    }

    public int queryByRowIdsL(List<Long> arg0) {
        return RequestManager.getInstance().queryByRowIdsL(dispatcher, arg0);
    }

    public int queryByRowIdsM(List<Long> arg0) {
        return RequestManager.getInstance().queryByRowIdsM(dispatcher, arg0);
    }

    public int queryRowK(long arg0) {
        return RequestManager.getInstance().queryRowK(dispatcher, arg0);
    }

    public int queryByTagT(String arg0) {
        return RequestManager.getInstance().queryByTagT(dispatcher, arg0);
    }

    public int queryByTagU(String arg0) {
        return RequestManager.getInstance().queryByTagU(dispatcher, arg0);
    }

    public int setFlagE(boolean arg0) {
        return RequestManager.getInstance().setFlagE(dispatcher, arg0);
    }

    public int setFlagF(boolean arg0) {
        return RequestManager.getInstance().setFlagF(dispatcher, arg0);
    }

    public int queryByTagV(String arg0) {
        return RequestManager.getInstance().queryByTagV(dispatcher, arg0);
    }

    public int queryRowL(long arg0) {
        return RequestManager.getInstance().queryRowL(dispatcher, arg0);
    }

    public int queryCountC() {
        return RequestManager.getInstance().queryCountC(dispatcher);
    }

    public int queryCountD() {
        return RequestManager.getInstance().queryCountD(dispatcher);
    }

    public int queryRowG2(long arg0, String arg1) {
        return RequestManager.getInstance().queryRowG2(dispatcher, arg0, arg1);
    }

    public int queryByTagW(String arg0) {
        return RequestManager.getInstance().queryByTagW(dispatcher, arg0);
    }

    public int queryByTagX(String arg0) {
        return RequestManager.getInstance().queryByTagX(dispatcher, arg0);
    }

    public int queryByNameIntB(String arg0, String arg1, int arg2) {
        return RequestManager.getInstance().queryByNameIntB(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagY(String arg0) {
        return RequestManager.getInstance().queryByTagY(dispatcher, arg0);
    }

    public int queryByTagZ(String arg0) {
        return RequestManager.getInstance().queryByTagZ(dispatcher, arg0);
    }

    public int queryByNameLongB(String arg0, String arg1, long arg2) {
        return RequestManager.getInstance().queryByNameLongB(dispatcher, arg0, arg1, arg2);
    }

    public int queryTripleC(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().queryTripleC(dispatcher, arg0, arg1, arg2);
    }

    public int submitSixFields(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        return RequestManager.getInstance().submitSixFields(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5);
    }

    public int queryRowM(long arg0) {
        return RequestManager.getInstance().queryRowM(dispatcher, arg0);
    }

    public int queryByTagAA(String arg0) {
        return RequestManager.getInstance().queryByTagAA(dispatcher, arg0);
    }

    public int queryByTagAB(String arg0) {
        return RequestManager.getInstance().queryByTagAB(dispatcher, arg0);
    }

    public int queryByNameLongC(String arg0, long arg1, String arg2) {
        return RequestManager.getInstance().queryByNameLongC(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagAC(String arg0) {
        return RequestManager.getInstance().queryByTagAC(dispatcher, arg0);
    }

    public int submitAnswer(AnswerWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().submitAnswer(dispatcher, arg0, arg1);
    }

    public int queryRowIntC(long arg0, int arg1) {
        return RequestManager.getInstance().queryRowIntC(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair11(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair11(dispatcher, arg0, arg1);
    }

    public int queryRowStrH(long arg0, String arg1) {
        return RequestManager.getInstance().queryRowStrH(dispatcher, arg0, arg1);
    }

    public int queryRowN(long arg0) {
        return RequestManager.getInstance().queryRowN(dispatcher, arg0);
    }

    public int queryRowO(long arg0) {
        return RequestManager.getInstance().queryRowO(dispatcher, arg0);
    }

    public int queryByNameTwoLong(String arg0, long arg1, long arg2) {
        return RequestManager.getInstance().queryByNameTwoLong(dispatcher, arg0, arg1, arg2);
    }

    public int queryByKeyPair12(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair12(dispatcher, arg0, arg1);
    }

    public int queryByTagAD(String arg0) {
        return RequestManager.getInstance().queryByTagAD(dispatcher, arg0);
    }

    public int queryCountE() {
        return RequestManager.getInstance().queryCountE(dispatcher);
    }

    public int queryCountF() {
        return RequestManager.getInstance().queryCountF(dispatcher);
    }

    public int queryByKeyPair13(String arg0, String arg1) {
        return RequestManager.getInstance().queryByKeyPair13(dispatcher, arg0, arg1);
    }

    public int queryByNameTwoInt(String arg0, String arg1, int arg2, int arg3) {
        return RequestManager.getInstance().queryByNameTwoInt(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByTwoInts(int arg0, int arg1) {
        return RequestManager.getInstance().queryByTwoInts(dispatcher, arg0, arg1);
    }

    public int queryCountG() {
        return RequestManager.getInstance().queryCountG(dispatcher);
    }

}
