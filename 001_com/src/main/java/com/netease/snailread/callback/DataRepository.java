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
        return RequestManager.getInstance().sendSync(dispatcher);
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

    public int queryByKeysList(String arg0, List<String> arg1, int arg2) {
        return RequestManager.getInstance().sendWithList(dispatcher, arg0, arg1, arg2);
    }

    /**
     * queryPending goes to sendRead.
     */
    public int queryPending() {
        return RequestManager.getInstance().sendRead(dispatcher);
    }

    public int queryFiltered(String arg0, boolean arg1, List<String> arg2) {
        return RequestManager.getInstance().sendWithFlagList(dispatcher, arg0, arg1, arg2);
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
        return RequestManager.getInstance().sendFetch(dispatcher);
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
        return RequestManager.getInstance().sendRange(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Same target as queryPaged, but the last argument is fixed at 20.
     */
    public int queryCountLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendRange(dispatcher, arg0, arg1, 20);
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
        return RequestManager.getInstance().sendWithIndex(dispatcher, arg0, 20);
    }

    /**
     * queryByCode goes to sendByAlias.
     */
    public int queryByCode(String arg0) {
        return RequestManager.getInstance().sendByAlias(dispatcher, arg0);
    }

    public int queryByIdLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendWithOffset(dispatcher, arg0, arg1);
    }

    public int queryByTitle(String arg0) {
        return RequestManager.getInstance().sendByCode(dispatcher, arg0);
    }

    public int queryByTypeLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendWithLimit(dispatcher, arg0, arg1);
    }

    public int queryByUrl(String arg0) {
        return RequestManager.getInstance().sendByUrl(dispatcher, arg0);
    }

    public int queryCountAll() {
        return RequestManager.getInstance().sendStatus(dispatcher);
    }

    public int queryCountPending() {
        return RequestManager.getInstance().sendHeartbeat(dispatcher);
    }

    public int queryCountDone() {
        return RequestManager.getInstance().sendLogout(dispatcher);
    }

    public int queryByPair(String arg0, String arg1) {
        return RequestManager.getInstance().sendPair(dispatcher, arg0, arg1);
    }

    public int queryCountFailed() {
        return RequestManager.getInstance().sendReset(dispatcher);
    }

    public int queryCountSkipped() {
        return RequestManager.getInstance().sendClear(dispatcher);
    }

    /**
     * queryByIndex goes to sendByCount.
     */
    public int queryByIndex(int arg0) {
        return RequestManager.getInstance().sendByCount(dispatcher, arg0);
    }

    public int queryByKeyLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendNamedWithIndex(dispatcher, arg0, arg1);
    }

    /**
     * Eight arguments pass through in the same order; only arg2 is an int.
     */
    public int submitRecord(String arg0, String arg1, int arg2, String arg3, String arg4, String arg5, String arg6, String arg7) {
        return RequestManager.getInstance().sendComposite(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public int queryByHash(String arg0) {
        return RequestManager.getInstance().sendByHandle(dispatcher, arg0);
    }

    public int queryByNameKey(String arg0) {
        return RequestManager.getInstance().sendByLabel(dispatcher, arg0);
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
        return RequestManager.getInstance().sendByIdWithName(dispatcher, arg0, arg1);
    }

    /**
     * deleteByRowId goes to sendByIdOnly, while removeRow goes to sendByIdCount and removeRowAlt
     * to removeRowAlt. Each is a separate request.
     */
    public int deleteByRowId(long arg0) {
        return RequestManager.getInstance().sendByIdOnly(dispatcher, arg0);
    }

    public int queryByAuthor(String arg0) {
        return RequestManager.getInstance().sendByKeyword(dispatcher, arg0);
    }

    public int queryByCategory(String arg0) {
        return RequestManager.getInstance().sendByCategory(dispatcher, arg0);
    }

    public int queryByLanguage(String arg0) {
        return RequestManager.getInstance().sendByGroup(dispatcher, arg0);
    }

    public int queryByRange(String arg0, String arg1) {
        return RequestManager.getInstance().sendByPairKey(dispatcher, arg0, arg1);
    }

    public int queryByRegion(String arg0) {
        return RequestManager.getInstance().sendByFilter(dispatcher, arg0);
    }

    public int queryByTriple(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendTriple(dispatcher, arg0, arg1, arg2);
    }

    public int queryByRowNamePair(long arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendByIdAndPair(dispatcher, arg0, arg1, arg2);
    }

    public int removeRow(long arg0) {
        return RequestManager.getInstance().sendByIdCount(dispatcher, arg0);
    }

    public int queryByPairAlt(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairCount(dispatcher, arg0, arg1);
    }

    public int setRowFlag(long arg0, boolean arg1) {
        return RequestManager.getInstance().sendByIdFlag(dispatcher, arg0, arg1);
    }

    /**
     * Wraps the int and the object in a new TypedPayload before sending.
     */
    public int postMessage(int arg0, Object arg1) {
        return RequestManager.getInstance().sendByEntity(dispatcher, new TypedPayload(arg0, arg1));
    }

    public int queryCountTotal() {
        return RequestManager.getInstance().sendPing(dispatcher);
    }

    public int queryCountAlt() {
        return RequestManager.getInstance().sendPong(dispatcher);
    }

    public int removeRowAlt(long arg0) {
        return RequestManager.getInstance().sendByIdSimple(dispatcher, arg0);
    }

    public int queryByTopic(String arg0) {
        return RequestManager.getInstance().sendByQuery(dispatcher, arg0);
    }

    public int queryByStates(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendBookStates(dispatcher, arg0, arg1);
    }

    /**
     * Shorthand for queryByFlags with the flags fixed at true, false.
     */
    public int queryByStatus(int arg0) {
        return queryByFlags(arg0, true, false);
    }

    public int queryByFlags(int arg0, boolean arg1, boolean arg2) {
        return RequestManager.getInstance().sendWithFlags(dispatcher, arg0, arg1, arg2);
    }

    public int queryByStatesAlt(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendBookStatesAlt(dispatcher, arg0, arg1);
    }

    public int countByStates(int arg0, List<BookState> arg1) {
        return RequestManager.getInstance().sendBookStatesBatch(dispatcher, arg0, arg1);
    }

    public int queryByStatePair(BookState arg0, BookState arg1) {
        return RequestManager.getInstance().sendBookStatePair(dispatcher, arg0, arg1);
    }

    public int queryByRemark(String arg0) {
        return RequestManager.getInstance().sendByName2(dispatcher, arg0);
    }

    public int queryBySource(String arg0) {
        return RequestManager.getInstance().sendByName3(dispatcher, arg0);
    }

    public int queryByTarget(String arg0) {
        return RequestManager.getInstance().sendByName4(dispatcher, arg0);
    }

    public int setRowValue(long arg0, int arg1) {
        return RequestManager.getInstance().sendByIdAndType(dispatcher, arg0, arg1);
    }

    public int queryByRowIds(long arg0, List<Integer> arg1) {
        return RequestManager.getInstance().sendByIdAndList(dispatcher, arg0, arg1);
    }

    public int queryByLabel(String arg0) {
        return RequestManager.getInstance().sendByText(dispatcher, arg0);
    }

    public int queryByGroup(String arg0) {
        return RequestManager.getInstance().sendByContent(dispatcher, arg0);
    }

    public int queryComplex(long arg0, boolean arg1, int arg2, boolean arg3, String arg4) {
        return RequestManager.getInstance().sendComplex(dispatcher, arg0, arg1, arg2, arg3, arg4);
    }

    public int queryByPhrase(String arg0) {
        return RequestManager.getInstance().sendByTag(dispatcher, arg0);
    }

    public int queryTriple(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendTripleAlt(dispatcher, arg0, arg1, arg2);
    }

    public int queryQuad(String arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().sendQuad(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByList(List<String> arg0) {
        return RequestManager.getInstance().sendList(dispatcher, arg0);
    }

    public int queryRowE(long arg0) {
        return RequestManager.getInstance().sendByIdOne(dispatcher, arg0);
    }

    public int queryByKeysAlt(String arg0, List<String> arg1) {
        return RequestManager.getInstance().sendNameList(dispatcher, arg0, arg1);
    }

    public int queryByFlagName(long arg0, boolean arg1, String arg2) {
        return RequestManager.getInstance().sendByIdFlagName(dispatcher, arg0, arg1, arg2);
    }

    public int queryRowCount(long arg0) {
        return RequestManager.getInstance().sendByIdFetch(dispatcher, arg0);
    }

    public int queryCountBooks() {
        return RequestManager.getInstance().sendNoArgN(dispatcher);
    }

    public int queryByRowCode(long arg0, String arg1) {
        return RequestManager.getInstance().sendByIdAndTitle(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairE(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair2(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairF(dispatcher, arg0, arg1);
    }

    public int queryByTextX(String arg0) {
        return RequestManager.getInstance().sendByNameW(dispatcher, arg0);
    }

    public int queryByKeyPair3(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairWithDefault(dispatcher, arg0, arg1);
    }

    public int queryByNameY(String arg0) {
        return RequestManager.getInstance().sendByNameX(dispatcher, arg0);
    }

    public int queryByKeyPair4(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairH(dispatcher, arg0, arg1);
    }

    public int queryByNameZ(String arg0) {
        return RequestManager.getInstance().sendByNameY(dispatcher, arg0);
    }

    public int queryByNameLong(String arg0, long arg1) {
        return RequestManager.getInstance().sendNameLong(dispatcher, arg0, arg1);
    }

    public int queryByNameInfo(String arg0, ReadRecord arg1) {
        return RequestManager.getInstance().sendNameEntity(dispatcher, arg0, arg1);
    }

    public int queryByOrder(TimeRange arg0, String arg1) {
        return RequestManager.getInstance().sendEntityName(dispatcher, arg0, arg1);
    }

    public int queryCountRecords() {
        return RequestManager.getInstance().sendNoArgO(dispatcher);
    }

    public int queryByTagA(String arg0) {
        return RequestManager.getInstance().sendByNameZ(dispatcher, arg0);
    }

    public int queryByTagB(String arg0) {
        return RequestManager.getInstance().sendByNameA(dispatcher, arg0);
    }

    public int queryByInfoName(ReadRecord arg0, String arg1) {
        return RequestManager.getInstance().sendEntityNameAlt(dispatcher, arg0, arg1);
    }

    /**
     * arg3 and arg4 swap places on the way through. queryByFourFields(1, "a", "b", "c", "d") sends
     * (1, "a", "b", "d", "c"). Keep the swap if you reorder parameters.
     */
    public int queryByFourFields(int arg0, String arg1, String arg2, String arg3, String arg4) {
        return RequestManager.getInstance().sendIntQuad(dispatcher, arg0, arg1, arg2, arg4, arg3);
    }

    /**
     * arg3 moves ahead of arg1 and arg2. queryByThreeFields(1, "a", "b", "c") sends (1, "c", "a",
     * "b").
     */
    public int queryByThreeFields(int arg0, String arg1, String arg2, String arg3) {
        return RequestManager.getInstance().sendIntTriple(dispatcher, arg0, arg3, arg1, arg2);
    }

    public int queryByTagC(String arg0) {
        return RequestManager.getInstance().sendByNameB(dispatcher, arg0);
    }

    /**
     * queryByIntName goes to sendIntString.
     */
    public int queryByIntName(int arg0, String arg1) {
        return RequestManager.getInstance().sendIntString(dispatcher, arg0, arg1);
    }

    public int queryByIntPair(int arg0, int arg1, String arg2) {
        return RequestManager.getInstance().sendIntIntString(dispatcher, arg0, arg1, arg2);
    }

    public int queryByNameLimit(String arg0, int arg1) {
        return RequestManager.getInstance().sendNameInt(dispatcher, arg0, arg1);
    }

    public int queryByIntKey(int arg0, String arg1) {
        return RequestManager.getInstance().sendIntNameB(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair5(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairI(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair6(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairJ(dispatcher, arg0, arg1);
    }

    public int queryByListAlt(List<String> arg0) {
        return RequestManager.getInstance().sendListB(dispatcher, arg0);
    }

    public int queryByProgress(ReadProgress arg0) {
        return RequestManager.getInstance().sendByEntityCt(dispatcher, arg0);
    }

    public int queryByTagD(String arg0) {
        return RequestManager.getInstance().sendByNameC(dispatcher, arg0);
    }

    public int queryByTagE(String arg0) {
        return RequestManager.getInstance().sendByNameD(dispatcher, arg0);
    }

    public int queryByTagF(String arg0) {
        return RequestManager.getInstance().sendByNameG(dispatcher, arg0);
    }

    public int queryByRowNameAlt(long arg0, String arg1) {
        return RequestManager.getInstance().sendLongName(dispatcher, arg0, arg1);
    }

    public int queryByListB(List<String> arg0) {
        return RequestManager.getInstance().sendListC(dispatcher, arg0);
    }

    public int queryByTagG(String arg0) {
        return RequestManager.getInstance().sendByNameE(dispatcher, arg0);
    }

    public int queryByTagH(String arg0) {
        return RequestManager.getInstance().sendByNameF(dispatcher, arg0);
    }

    public int queryByRowNameC(long arg0, String arg1) {
        return RequestManager.getInstance().sendLongNameE(dispatcher, arg0, arg1);
    }

    public int queryRowG(long arg0) {
        return RequestManager.getInstance().sendByIdG(dispatcher, arg0);
    }

    public int queryByBookTag(BookTag arg0) {
        return RequestManager.getInstance().sendByBookTag(dispatcher, arg0);
    }

    public int queryByTagI(String arg0) {
        return RequestManager.getInstance().sendByNameH(dispatcher, arg0);
    }

    public int queryByTagJ(String arg0) {
        return RequestManager.getInstance().sendByNameI(dispatcher, arg0);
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
        return RequestManager.getInstance().sendPairK(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair8(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairL(dispatcher, arg0, arg1);
    }

    public int queryRowIntB(long arg0, int arg1) {
        return RequestManager.getInstance().sendLongInt(dispatcher, arg0, arg1);
    }

    /**
     * The bitmap goes through as is; nothing here copies or recycles it.
     */
    public int submitBitmap(long arg0, int arg1, Bitmap arg2) {
        return RequestManager.getInstance().sendLongIntBitmap(dispatcher, arg0, arg1, arg2);
    }

    /**
     * Changes the caller's card before sending. Share is switched on and stays on after return,
     * even if the request later fails. A null card throws here before any request is made.
     */
    public int submitBookDraft(QuoteShareCard arg0, long arg1, int arg2) {
        arg0.setShareEnabled(true);
        return RequestManager.getInstance().sendBookLongInt(dispatcher, arg0, arg1, arg2);
    }

    public int queryCountS() {
        return RequestManager.getInstance().sendNoArgQ(dispatcher);
    }

    public int queryCountT() {
        return RequestManager.getInstance().sendNoArgR(dispatcher);
    }

    public int queryByTagL(String arg0) {
        return RequestManager.getInstance().sendByNameK(dispatcher, arg0);
    }

    public int queryCountU() {
        return RequestManager.getInstance().sendNoArgS(dispatcher);
    }

    public int queryByTripleInt(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendNameThreeInts(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByTripleIntB(String arg0, int arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendNameThreeIntsB(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryCountV() {
        return RequestManager.getInstance().sendNoArgT(dispatcher);
    }

    public int queryByListD(List<String> arg0) {
        return RequestManager.getInstance().sendListD(dispatcher, arg0);
    }

    public int queryByListE(List<String> arg0) {
        return RequestManager.getInstance().sendListE(dispatcher, arg0);
    }

    public int queryByListF(List<String> arg0) {
        return RequestManager.getInstance().sendListF(dispatcher, arg0);
    }

    public int queryCountW() {
        return RequestManager.getInstance().sendNoArgU(dispatcher);
    }

    public int queryByTagM(String arg0) {
        return RequestManager.getInstance().sendByNameL(dispatcher, arg0);
    }

    public int queryByKeyPair9(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairM(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair10(String arg0, String arg1) {
        return RequestManager.getInstance().sendPairN(dispatcher, arg0, arg1);
    }

    public int queryCountX() {
        return RequestManager.getInstance().sendNoArgV(dispatcher);
    }

    public int queryRowH(long arg0) {
        return RequestManager.getInstance().sendByIdH(dispatcher, arg0);
    }

    public int queryByTagN(String arg0) {
        return RequestManager.getInstance().sendByNameM(dispatcher, arg0);
    }

    public int queryRowF(long arg0, String arg1) {
        return RequestManager.getInstance().sendLongNameF(dispatcher, arg0, arg1);
    }

    public int queryByTagO(String arg0) {
        return RequestManager.getInstance().sendByNameN(dispatcher, arg0);
    }

    public int queryCountY() {
        return RequestManager.getInstance().sendNoArgW(dispatcher);
    }

    public int queryCountZ() {
        return RequestManager.getInstance().sendNoArgX(dispatcher);
    }

    public int queryCountA() {
        return RequestManager.getInstance().sendNoArgY(dispatcher);
    }

    public int setFlagA(boolean arg0) {
        return RequestManager.getInstance().sendFlag(dispatcher, arg0);
    }

    public int setFlagB(boolean arg0) {
        return RequestManager.getInstance().sendFlagB(dispatcher, arg0);
    }

    public int setFlagC(boolean arg0) {
        return RequestManager.getInstance().sendFlagC(dispatcher, arg0);
    }

    public int setFlagD(boolean arg0) {
        return RequestManager.getInstance().sendFlagD(dispatcher, arg0);
    }

    public int setFlags(boolean arg0, boolean arg1, boolean arg2, boolean arg3) {
        return RequestManager.getInstance().sendFourFlags(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryCountB() {
        return RequestManager.getInstance().sendNoArgZ(dispatcher);
    }

    public int queryByTagP(String arg0) {
        return RequestManager.getInstance().sendByNameO(dispatcher, arg0);
    }

    public int queryByTagQ(String arg0) {
        return RequestManager.getInstance().sendByNameP(dispatcher, arg0);
    }

    public int submitEntities(BLEntity arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().sendEntityList(dispatcher, arg0, arg1);
    }

    public int queryByListG(List<String> arg0) {
        return RequestManager.getInstance().sendListG(dispatcher, arg0);
    }

    public int queryRowI(long arg0) {
        return RequestManager.getInstance().sendByIdI(dispatcher, arg0);
    }

    public int queryByRowIntInt(long arg0, int arg1, int arg2) {
        return RequestManager.getInstance().sendLongIntInt(dispatcher, arg0, arg1, arg2);
    }

    public int queryByListH(List<String> arg0) {
        return RequestManager.getInstance().sendByIdJ(dispatcher, Long.parseLong(arg0.get(0)));
    }

    public int submitEntity(BLEntity arg0) {
        return RequestManager.getInstance().sendByBLEntity(dispatcher, arg0);
    }

    public int submitEntityList(long arg0, List<BLIEntity> arg1) {
        return RequestManager.getInstance().sendLongEntityList(dispatcher, arg0, arg1);
    }

    public int queryByRowIds2(long arg0, List<Long> arg1) {
        return RequestManager.getInstance().sendLongLongList(dispatcher, arg0, arg1);
    }

    public int queryRowJ(long arg0) {
        return RequestManager.getInstance().sendListH(dispatcher, Collections.singletonList(String.valueOf(arg0)));
    }

    public int queryByRowIdList(List<Long> arg0) {
        return RequestManager.getInstance().sendLongListI(dispatcher, arg0);
    }

    public int queryByNameType(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendNameEnum(dispatcher, arg0, arg1);
    }

    public int queryByNameTypeB(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendNameEnumB(dispatcher, arg0, arg1);
    }

    public int submitWrappers(List<BLWrapper> arg0, String arg1) {
        return RequestManager.getInstance().sendWrapperList(dispatcher, arg0, arg1);
    }

    public int queryByTagR(String arg0) {
        return RequestManager.getInstance().sendByNameQ(dispatcher, arg0);
    }

    public int queryByListJ(List<String> arg0) {
        return RequestManager.getInstance().sendListJ(dispatcher, arg0);
    }

    public int queryByListK(List<String> arg0) {
        return RequestManager.getInstance().sendListK(dispatcher, arg0);
    }

    public int submitReview(BookReviewWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().sendReview(dispatcher, arg0, arg1);
    }

    public int queryByNameTypeC(String arg0, VisibilityScope arg1) {
        return RequestManager.getInstance().sendNameEnumC(dispatcher, arg0, arg1);
    }

    public int queryByTagS(String arg0) {
        return RequestManager.getInstance().sendByNameT(dispatcher, arg0);
    }

    public int queryByRowIdsL(List<Long> arg0) {
        return RequestManager.getInstance().sendLongListL(dispatcher, arg0);
    }

    public int queryByRowIdsM(List<Long> arg0) {
        return RequestManager.getInstance().sendLongListM(dispatcher, arg0);
    }

    public int queryRowK(long arg0) {
        return RequestManager.getInstance().sendByIdK(dispatcher, arg0);
    }

    public int queryByTagT(String arg0) {
        return RequestManager.getInstance().sendByNameR(dispatcher, arg0);
    }

    public int queryByTagU(String arg0) {
        return RequestManager.getInstance().sendByNameS(dispatcher, arg0);
    }

    public int setFlagE(boolean arg0) {
        return RequestManager.getInstance().sendFlagE(dispatcher, arg0);
    }

    public int setFlagF(boolean arg0) {
        return RequestManager.getInstance().sendFlagF(dispatcher, arg0);
    }

    public int queryByTagV(String arg0) {
        return RequestManager.getInstance().sendAltByName(dispatcher, arg0);
    }

    public int queryRowL(long arg0) {
        return RequestManager.getInstance().sendAltById(dispatcher, arg0);
    }

    public int queryCountC() {
        return RequestManager.getInstance().sendAltDefault(dispatcher);
    }

    public int queryCountD() {
        return RequestManager.getInstance().sendNoArgA(dispatcher);
    }

    public int queryRowG2(long arg0, String arg1) {
        return RequestManager.getInstance().sendLongNameG(dispatcher, arg0, arg1);
    }

    public int queryByTagW(String arg0) {
        return RequestManager.getInstance().sendAltByNameB(dispatcher, arg0);
    }

    public int queryByTagX(String arg0) {
        return RequestManager.getInstance().sendAltByNameC(dispatcher, arg0);
    }

    public int queryByNameIntB(String arg0, String arg1, int arg2) {
        return RequestManager.getInstance().sendAltPairInt(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagY(String arg0) {
        return RequestManager.getInstance().sendAltByNameD(dispatcher, arg0);
    }

    public int queryByTagZ(String arg0) {
        return RequestManager.getInstance().sendAltByNameE(dispatcher, arg0);
    }

    public int queryByNameLongB(String arg0, String arg1, long arg2) {
        return RequestManager.getInstance().sendAltPairLong(dispatcher, arg0, arg1, arg2);
    }

    public int queryTripleC(String arg0, String arg1, String arg2) {
        return RequestManager.getInstance().sendAltTriple(dispatcher, arg0, arg1, arg2);
    }

    public int submitSixFields(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
        return RequestManager.getInstance().sendAltSix(dispatcher, arg0, arg1, arg2, arg3, arg4, arg5);
    }

    public int queryRowM(long arg0) {
        return RequestManager.getInstance().sendAltByIdB(dispatcher, arg0);
    }

    public int queryByTagAA(String arg0) {
        return RequestManager.getInstance().sendAltByNameF(dispatcher, arg0);
    }

    public int queryByTagAB(String arg0) {
        return RequestManager.getInstance().sendAltByNameG(dispatcher, arg0);
    }

    public int queryByNameLongC(String arg0, long arg1, String arg2) {
        return RequestManager.getInstance().sendAltNameLongName(dispatcher, arg0, arg1, arg2);
    }

    public int queryByTagAC(String arg0) {
        return RequestManager.getInstance().sendAltByNameH(dispatcher, arg0);
    }

    public int submitAnswer(AnswerWrapper arg0, boolean arg1) {
        return RequestManager.getInstance().sendAnswer(dispatcher, arg0, arg1);
    }

    public int queryRowIntC(long arg0, int arg1) {
        return RequestManager.getInstance().sendAltLongInt(dispatcher, arg0, arg1);
    }

    public int queryByKeyPair11(String arg0, String arg1) {
        return RequestManager.getInstance().sendAltPair(dispatcher, arg0, arg1);
    }

    public int queryRowStrH(long arg0, String arg1) {
        return RequestManager.getInstance().sendAltLongName(dispatcher, arg0, arg1);
    }

    public int queryRowN(long arg0) {
        return RequestManager.getInstance().sendAltByIdC(dispatcher, arg0);
    }

    public int queryRowO(long arg0) {
        return RequestManager.getInstance().sendByIdL(dispatcher, arg0);
    }

    public int queryByNameTwoLong(String arg0, long arg1, long arg2) {
        return RequestManager.getInstance().sendNameTwoLongs(dispatcher, arg0, arg1, arg2);
    }

    public int queryByKeyPair12(String arg0, String arg1) {
        return RequestManager.getInstance().sendAltPairB(dispatcher, arg0, arg1);
    }

    public int queryByTagAD(String arg0) {
        return RequestManager.getInstance().sendAltByNameI(dispatcher, arg0);
    }

    public int queryCountE() {
        return RequestManager.getInstance().sendAltNoArgB(dispatcher);
    }

    public int queryCountF() {
        return RequestManager.getInstance().sendAltNoArgC(dispatcher);
    }

    public int queryByKeyPair13(String arg0, String arg1) {
        return RequestManager.getInstance().sendAltPairC(dispatcher, arg0, arg1);
    }

    public int queryByNameTwoInt(String arg0, String arg1, int arg2, int arg3) {
        return RequestManager.getInstance().sendAltPairTwoInts(dispatcher, arg0, arg1, arg2, arg3);
    }

    public int queryByTwoInts(int arg0, int arg1) {
        return RequestManager.getInstance().sendAltTwoInts(dispatcher, arg0, arg1);
    }

    public int queryCountG() {
        return RequestManager.getInstance().sendAltNoArgD(dispatcher);
    }


    // ---- the same requests under the names the screens call them by ----

    public int followUsers(List<String> userIds) {
        return RequestManager.getInstance().sendListE(dispatcher, userIds);
    }

    public int unfollowUsers(List<String> userIds) {
        return RequestManager.getInstance().sendListF(dispatcher, userIds);
    }

    public int cancelFollow(List<String> userIds) {
        return unfollowUsers(userIds);
    }

    public int requestFollowCount(long time) {
        return RequestManager.getInstance().sendAltById(dispatcher, time);
    }

    public int queryUserInfos(List<String> uuids) {
        return RequestManager.getInstance().sendListD(dispatcher, uuids);
    }

    /** Likes a resource: the type ("BookReview", "Answer", ...) first, then its id. */
    public int addLike(String resourceType, String resourceId) {
        return RequestManager.getInstance().sendAltPairC(dispatcher, resourceType, resourceId);
    }

    public int sendLike(String resourceType, String resourceId) {
        return addLike(resourceType, resourceId);
    }

    public int likeAnswer(String resourceType, String answerId) {
        return addLike(resourceType, answerId);
    }

    public int uploadImage(String path) {
        return RequestManager.getInstance().sendByNameQ(dispatcher, path);
    }

    public int prepareImages(List<String> paths) {
        return RequestManager.getInstance().sendListJ(dispatcher, paths);
    }

    public int deleteBookLists(List<String> bookListIds) {
        return RequestManager.getInstance().sendListG(dispatcher, bookListIds);
    }

    public int getBookListItems(long bookListId, int page, int pageSize) {
        return RequestManager.getInstance().sendLongIntInt(dispatcher, bookListId, page, pageSize);
    }

    public int getPayList(String type) {
        return RequestManager.getInstance().sendByNameJ(dispatcher, type);
    }

    public int queryNotices(long time) {
        return RequestManager.getInstance().sendByIdH(dispatcher, time);
    }

    public int queryMoreNotices(String nextUrl) {
        return RequestManager.getInstance().sendByNameM(dispatcher, nextUrl);
    }

    public int requestSync(long time) {
        return RequestManager.getInstance().sendByIdSimple(dispatcher, time);
    }

    public int queryBookQuestions(String bookId) {
        return RequestManager.getInstance().sendAltByNameB(dispatcher, bookId);
    }

    public int queryMoreBookQuestions(String nextUrl) {
        return RequestManager.getInstance().sendAltByNameC(dispatcher, nextUrl);
    }

    public int queryChapterQuestions(String bookId, String articleId, int offset) {
        return RequestManager.getInstance().sendAltPairInt(dispatcher, bookId, articleId, offset);
    }

    public int queryMoreChapterQuestions(String nextUrl) {
        return RequestManager.getInstance().sendAltByNameD(dispatcher, nextUrl);
    }

    public int addQuestion(String bookId, String question, String inviteUserUuids) {
        return RequestManager.getInstance().sendAltTriple(dispatcher, bookId, question, inviteUserUuids);
    }

    public int requestQuestion(long questionId) {
        return RequestManager.getInstance().sendAltByIdB(dispatcher, questionId);
    }

    public int requestInviteList(String questionId) {
        return RequestManager.getInstance().sendAltByNameF(dispatcher, questionId);
    }

    public int requestInviteListMore(String nextUrl) {
        return RequestManager.getInstance().sendAltByNameG(dispatcher, nextUrl);
    }

    public int requestAnswers(String bookId, long questionId, String sortType) {
        return RequestManager.getInstance().sendAltNameLongName(dispatcher, bookId, questionId, sortType);
    }

    public int requestNextAnswers(String nextUrl) {
        return RequestManager.getInstance().sendAltByNameH(dispatcher, nextUrl);
    }

    public int loadMoreComments(long answerId, int offset) {
        return RequestManager.getInstance().sendAltLongInt(dispatcher, answerId, offset);
    }

    public int addAnswerComment(String answerId, String content) {
        return RequestManager.getInstance().sendAltPair(dispatcher, answerId, content);
    }

    public int addCommentReply(long commentId, String content) {
        return RequestManager.getInstance().sendAltLongName(dispatcher, commentId, content);
    }

    /** Deletes a comment on an answer. */
    public int deleteComment(long commentId) {
        return RequestManager.getInstance().sendByIdL(dispatcher, commentId);
    }
}
