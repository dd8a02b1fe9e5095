/*
 * Builds and runs bookshelf network requests, and keeps the local book-state store (BookFacade) in
 * step with the server before and after each one. Static factories set a task type and fill only
 * the fields that type reads. execute() then switches on that type: it may post a local result
 * first with status -1, write local state, and build a Request, or finish at once with status 0
 * when there is nothing to send. onSuccess() switches on the same type to merge the server's reply
 * into local state, release or finish the matching BookStateCache batch (keyed by getSerial()),
 * and post the final result.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.BookUpdateInfo;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.BookWrapperList;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookShelfTask extends RequestBase {

    private static final String TAG = BookShelfTask.class.getSimpleName();

    /**
     * Endpoint fetched verbatim by task type 617.
     */
    private String url;
    /**
     * Selects the endpoint family and how local state is merged. Value 1 is handled as the history
     * (browse) list, copying browseTime, while other values copy subscribe fields; ofShelf,
     * ofAddBooks and ofDeleteBooks map 2 and 3 to the subscribed-shelf task types.
     */
    private int syncType;
    /**
     * For the shelf-load types, loadLocal posts the cached shelf at once and loadRemote also
     * queries the server; either, both or neither may be set.
     */
    private boolean loadLocal;
    private boolean loadRemote;
    private long syncTime;
    /**
     * Only set by ofSwap: fromBook is marked removed (action 2) and toBook added (action 1) in one
     * upload.
     */
    private BookState fromBook;
    private BookState toBook;
    /**
     * Books for add, delete and upload tasks; a null or empty list makes most of those types send
     * nothing.
     */
    private List<BookState> books;
    private String uuid;

    protected BookShelfTask(int type) {
        super(type);
    }

    /**
     * Incremental sync from the given timestamp; the reply goes through applySyncResult like the
     * url task.
     */
    public static BookShelfTask ofSync(long syncTime) {
        BookShelfTask task = new BookShelfTask(616);
        task.syncTime = syncTime;
        return task;
    }

    public static BookShelfTask ofUrl(String url) {
        BookShelfTask task = new BookShelfTask(617);
        task.url = url;
        return task;
    }

    /**
     * syncType 2 or 3 selects type 600, which reads recent states and the shelf endpoint; any
     * other value selects 601, which reads browsed states and the history endpoint.
     */
    public static BookShelfTask ofShelf(int syncType, boolean local, boolean remote) {
        int taskType = 601;
        switch (syncType) {
            case 2:
            case 3:
                taskType = 600;
                break;
        }
        BookShelfTask task = new BookShelfTask(taskType);
        task.syncType = syncType;
        task.loadLocal = local;
        task.loadRemote = remote;
        return task;
    }

    /**
     * Same 2/3 mapping as ofShelf: 605 posts to the shelf add endpoint with a type parameter, 606
     * to the history add endpoint without one.
     */
    public static BookShelfTask ofAddBooks(int syncType, List<BookState> books) {
        int taskType = 606;
        switch (syncType) {
            case 2:
            case 3:
                taskType = 605;
                break;
        }
        BookShelfTask task = new BookShelfTask(taskType);
        task.syncType = syncType;
        task.books = books;
        return task;
    }

    public static BookShelfTask ofDeleteBooks(int syncType, List<BookState> books) {
        int taskType = 611;
        switch (syncType) {
            case 2:
            case 3:
                taskType = 610;
                break;
        }
        BookShelfTask task = new BookShelfTask(taskType);
        task.syncType = syncType;
        task.books = books;
        return task;
    }

    /**
     * Only syncType 1 uploads to the history endpoint (619); every other value uploads to the
     * shelf endpoint (618).
     */
    public static BookShelfTask ofUploadBooks(int syncType, List<BookState> books) {
        int taskType = syncType == 1 ? 619 : 618;
        BookShelfTask task = new BookShelfTask(taskType);
        task.syncType = syncType;
        task.books = books;
        return task;
    }

    /**
     * syncType is fixed at 2 because the swap always targets the subscribed shelf.
     */
    public static BookShelfTask ofSwap(BookState from, BookState to) {
        BookShelfTask task = new BookShelfTask(612);
        task.syncType = 2;
        task.fromBook = from;
        task.toBook = to;
        return task;
    }

    public static BookShelfTask ofDevice(String uuid) {
        BookShelfTask task = new BookShelfTask(621);
        task.uuid = uuid;
        return task;
    }

    /**
     * Has a side effect besides joining: each book's state is saved, or merged into the stored
     * copy, before its id is appended, so local state already reflects the change when the request
     * is sent. For ids "a","b","c" the result is "a,b,c"; no trailing comma is added because the
     * separator is skipped on index length-1. History merges (syncType 1) copy browseTime, while
     * shelf merges copy actionTime and subscribeType instead.
     */
    private String joinBookIds(List<BookState> books, int syncType) {
        int length = books.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            BookState state = books.get(i);
            BookState stateSaved = BookFacade.getLocalState(state.bookId);
            if (stateSaved == null) {
                // Unknown books are stored as passed in, with every field kept.
                BookFacade.saveState(state.bookId, state);
            } else {
                if (syncType == 1) {
                    stateSaved.action = state.action;
                    stateSaved.updateTime = state.updateTime;
                    stateSaved.browseTime = state.browseTime;
                } else {
                    stateSaved.action = state.action;
                    stateSaved.actionTime = state.actionTime;
                    stateSaved.updateTime = state.updateTime;
                    stateSaved.subscribeType = state.subscribeType;
                }
                BookFacade.updateState(state.bookId, stateSaved);
            }
            sb.append(state.bookId);
            if (i != length - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public void execute() {
        Request task = null;
        switch (getType()) {
            case 600: {
                if (loadLocal) {
                    BookState[] localStates = BookFacade.getRecentStates();
                    BookShelf localShelf = new BookShelf();
                    // A null or empty local set still posts a shelf, with count 0 and a null book
                    // list, so the caller always gets a first result.
                    if (localStates != null && localStates.length > 0) {
                        localShelf.setTotalCount(localStates.length);
                        ArrayList<BookState> wrappers = new ArrayList<>();
                        wrappers.addAll(Arrays.asList(localStates));
                        localShelf.setBooks(wrappers);
                    } else {
                        localShelf.setTotalCount(0);
                        localShelf.setBooks(null);
                    }
                    // Status -1 marks this as the local preview; the server reply is posted later
                    // by onSuccess with its own status.
                    postResult(-1, localShelf);
                }
                if (loadRemote) {
                    task = ApiRequest.get("/bookshelf/book.json");
                    // The type parameter carries syncType, which is 2 or 3 for this task type.
                    task.addQueryParam("type", syncType + "");
                    task.addQueryParam("pageSize", "100");
                }
                break;
            }
            case 601: {
                if (loadLocal) {
                    BookState[] localStates = BookFacade.getBrowsedStates();
                    BookShelf localShelf = new BookShelf();
                    if (localStates != null && localStates.length > 0) {
                        localShelf.setTotalCount(localStates.length);
                        ArrayList<BookState> wrappers = new ArrayList<>();
                        wrappers.addAll(Arrays.asList(localStates));
                        localShelf.setBooks(wrappers);
                    } else {
                        localShelf.setTotalCount(0);
                        localShelf.setBooks(null);
                    }
                    postResult(-1, localShelf);
                }
                if (loadRemote) {
                    task = ApiRequest.get("/bookshelf/book/history.json");
                    task.addQueryParam("limit", "300");
                }
                break;
            }
            case 605: {
                if (books != null && books.size() > 0) {
                    task = ApiRequest.post("/bookshelf/book/add.json");
                    task.addQueryParam("bookIds", joinBookIds(books, syncType));
                    task.addQueryParam("type", syncType+"");
                    // The null result with status -1 is posted right after local state has been
                    // written by joinBookIds, before the server has answered.
                    postResult(-1, null);

                    // For subscribe type 3, the add time of each book is recorded in user-scoped
                    // preferences under its book id.
                    if (syncType == 3) {
                        for (BookState state : books) {
                            AppPreferences.setUserScopedLong(state.bookId, System.currentTimeMillis());
                        }
                    }
                }
                break;
            }
            case 606: {
                if (books != null && books.size() > 0) {
                    task = ApiRequest.post("/bookshelf/book/history/add.json");
                    task.addQueryParam("bookIds", joinBookIds(books, syncType));
                    postResult(-1, null);
                }
                break;
            }
            case 610: {
                if (books != null && books.size() > 0) {
                    task = ApiRequest.post("/bookshelf/book/del.json");
                    task.addQueryParam("bookIds", joinBookIds(books, syncType));
                    postResult(-1, null);
                }
                break;
            }
            case 611: {
                // Unlike the other delete and add cases, the request is built even for an empty
                // list: it then goes out with no bookIds, and onSuccess treats that as a full
                // history clear.
                task = ApiRequest.post("/bookshelf/book/history/del.json");
                if (books != null && books.size() > 0) {
                    task.addQueryParam("bookIds", joinBookIds(books, syncType));
                    postResult(-1, null);
                }
                break;
            }
            case 612: {
                // Each side of the swap is merged into local state first; a book not yet stored is
                // saved as given, without forcing its action value.
                BookState fromLocal = BookFacade.getLocalState(fromBook.bookId);
                if (fromLocal == null) {
                    fromLocal = fromBook;
                    BookFacade.saveState(fromBook.bookId, fromBook);
                } else {
                    fromLocal.action = 2;
                    fromLocal.actionTime = fromBook.actionTime;
                    fromLocal.updateTime = fromBook.updateTime;
                    fromLocal.subscribeType = fromBook.subscribeType;
                    BookFacade.updateState(fromLocal.bookId, fromLocal);
                }
                BookState toLocal = BookFacade.getLocalState(toBook.bookId);
                if (toLocal == null) {
                    toLocal = toBook;
                    BookFacade.saveState(toBook.bookId, toBook);
                } else {
                    toLocal.action = 1;
                    toLocal.actionTime = toBook.actionTime;
                    toLocal.updateTime = toBook.updateTime;
                    toLocal.subscribeType = toBook.subscribeType;
                    BookFacade.updateState(toLocal.bookId, toLocal);
                }
                // The local change is announced with status -1 before the upload is sent.
                postResult(-1, null);

                // The body is a JSON array of two entries: status -1 for the removed book and 0
                // for the added one, each with its subscribe type and update time.
                task = ApiRequest.postJson("/bookshelf/book/upload.json");
                JSONArray bookIds = new JSONArray();
                try {
                    JSONObject json = new JSONObject();
                    json.put("bookId", fromLocal.bookId);
                    json.put("type", fromLocal.subscribeType);
                    json.put("updateTime", fromLocal.updateTime);
                    json.put("status", -1);
                    bookIds.put(json);

                    json = new JSONObject();
                    json.put("bookId", toLocal.bookId);
                    json.put("type", toLocal.subscribeType);
                    json.put("updateTime", toLocal.updateTime);
                    json.put("status", 0);
                    bookIds.put(json);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                task.setBody(bookIds.toString());
                break;
            }
            case 616: {
                task = ApiRequest.get("/bookshelf/book/sync.json");
                task.addQueryParam("time", syncTime + "");
                task.addQueryParam("pageSize", "100");
                break;
            }
            case 617: {
                task = ApiRequest.get(url);
                break;
            }
            case 618: {
                if (books != null && books.size() > 0) {
                    task = ApiRequest.postJson("/bookshelf/book/upload.json");
                    JSONArray bookIds = new JSONArray();
                    for (BookState state : books) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("bookId", state.bookId);
                            json.put("type", state.subscribeType);
                            json.put("updateTime", state.updateTime);
                            // Only action 1 is sent as status 0; any other action is sent as -1,
                            // which is how removed books are uploaded.
                            json.put("status", state.action == 1 ? 0 : -1);
                            bookIds.put(json);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    task.setBody(bookIds.toString());
                }
                break;
            }
            case 619: {
                if (books != null && books.size() > 0) {
                    task = ApiRequest.postJson("/bookshelf/book/history/upload.json");
                    JSONArray bookIds = new JSONArray();
                    for (BookState state : books) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("bookId", state.bookId);
                            json.put("updateTime", state.updateTime);
                            // For history uploads action 3 maps to status 0, and every other
                            // action maps to -1.
                            json.put("status", state.action == 3 ? 0 : -1);
                            bookIds.put(json);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    task.setBody(bookIds.toString());
                }
                break;
            }
            case 621: {
                task = ApiRequest.get("/bookshelf/device.json");
                task.addQueryParam("uuid", uuid);
                break;
            }
        }
        // A built request is handed to notifyResult, and its reply later arrives in onSuccess or
        // onFailure.
        if (task != null) {
            notifyResult(task);
        } else {
            postStatus(0, null);
            finish();
        }
    }

    @Override
    protected void onSuccess(int status, Object data) {
        super.onSuccess(status, data);
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(status, data);
            return;
        }

        JSONObject jsonObj = (JSONObject)data;
        switch (getType()) {
            case 600: {
                // The shelf reply is always merged against local states of subscribe type 3,
                // whichever syncType the task was created with.
                parseShelf(jsonObj, status, 3);
                break;
            }
            case 601: {
                BookShelf history = new BookShelf(jsonObj);
                // The total is taken from the parsed book list, and 0 when there is none.
                history.setTotalCount(history != null && history.getBookWrappers() != null ? history.getBookWrappers().size() : 0);
                // mergeShelf returns null when the server list is empty, so the posted history
                // then has a null book list.
                List<BookState> localWrappers = mergeShelf(history);
                history.setBooks(localWrappers);
                postResult(status, history);
                break;
            }
            case 605:
            case 606: {
                // Task 606 releases the batch with the history flag set and 605 without it; both
                // pass true as the fourth argument, which the delete cases pass as false.
                BookStateCache.getInstance().releaseBatch(getSerial(), getType() == 606, false, true);
                postResult(status, null);
                break;
            }
            case 610: {
                BookStateCache.getInstance().releaseBatch(getSerial(), false, false, false);
                postResult(status, null);
                break;
            }
            case 611: {
                BookStateCache.getInstance().releaseBatch(getSerial(), true, false, false);
                // An empty book list means the history delete covered everything, so all browse
                // times and read progress are cleared locally.
                if (books == null || books.size() == 0) {
                    BookFacade.clearBrowseTime();
                    BookFacade.resetReadProgress();
                }
                postResult(status, null);
                break;
            }
            case 612: {
                // A swap's batch is finished rather than released, unlike the add and delete
                // cases.
                BookStateCache.getInstance().finishBatch(getSerial(), false);
                postResult(status, null);
                break;
            }
            case 618: {
                removeBookIds(jsonObj, syncType, getSerial());
                postResult(status, null);
                break;
            }
            case 619: {
                // History uploads always reconcile against state map 1, whatever syncType holds.
                removeBookIds(jsonObj, 1, getSerial());
                postResult(status, null);
                break;
            }
            case 616:
            case 617: {
                ShelfSyncResult historyResult = new ShelfSyncResult(jsonObj);
                applySyncResult(historyResult);
                postResult(status, historyResult);
                break;
            }
            case 621: {
                // The device reply is posted with status 0 when it parses; a parse failure posts
                // status -1 with the exception message.
                applyJson(jsonObj);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onFailure(int status, Object data) {
        super.onFailure(status, data);
        switch (getType()) {
            default:
                break;
        }
    }

    /**
     * Rebuilds the shelf's book list from the cloud entries merged with local states, then posts
     * it with the reply's status.
     */
    private void parseShelf(JSONObject jsonObj, int status, int type) {
        BookShelf wrapper = new BookShelf(jsonObj);
        wrapper.setBooks(buildBookList(wrapper, type));
        postResult(status, wrapper);
    }

    /**
     * Adds a fresh BookState for each cloud entry that has an entity, walking the list backwards
     * so that, after the caller reverses it, the output follows server order. Each entry gets a
     * timestamp 5 ms earlier per index: for entries 0, 1, 2, entry 0 gets now, entry 1 now-5 and
     * entry 2 now-10, so server order survives when sorting by time. History (subscribeType 1)
     * stamps browseTime and leaves subscribeType unset; other types stamp actionTime and
     * subscribeType. Entries with a null entity are skipped; a repeated bookId keeps the map entry
     * with the lowest index, since that one is put last.
     */
    public static void fillBooks(List<BookWrapper> cloudWrappers, List<BookState> wrappers, Map<String, BookState> statesMap, int subscribeType) {
        for (int i = cloudWrappers.size()-1; i >= 0; i--) {
            BookWrapper wrapper = cloudWrappers.get(i);
            BookInfoEntity book = wrapper.getEntity();
            if (book != null) {
                BookState state = new BookState();
                if (subscribeType != 1) {
                    state.subscribeType = subscribeType;
                    state.actionTime = System.currentTimeMillis() - i * 5;
                } else {
                    state.browseTime = System.currentTimeMillis() - i * 5;
                }
                state.action = 0;
                // fillBookState runs after the defaults are set, so anything it copies from the
                // entity can overwrite them.
                book.fillBookState(state);
                statesMap.put(book.bookId, state);
                wrappers.add(state);
            }
        }
    }

    /**
     * Writes the cloud states left in the map after applyRemoteStates: unknown books are saved
     * whole, while known ones copy only action and subscribeType, or only browseTime for history.
     */
    private void mergeBooks(Map<String, BookState> stateMap) {
        if (!stateMap.isEmpty()) {
            ArrayList<BookState> localStatesArrayList = new ArrayList<>(stateMap.values());
            for (BookState state : localStatesArrayList) {
                BookState localSaved = BookFacade.getLocalState(state.bookId);
                if (localSaved == null) {
                    BookFacade.saveState(state.bookId, state);
                } else {
                    if (state.subscribeType != 1) {
                        localSaved.action = state.action;
                        localSaved.subscribeType = state.subscribeType;
                    } else {
                        localSaved.browseTime = state.browseTime;
                    }
                    BookFacade.updateState(state.bookId, localSaved);
                }
            }
        }
    }

    /**
     * For each local state of the requested type that also appears in the cloud map, copies the
     * cloud actionTime and subscribeType, clears the pending action, and removes the id from the
     * map. The map that remains holds only cloud books that were not matched here, which
     * mergeBooks then writes. Local states missing from the cloud are left as they are.
     */
    private void applyRemoteStates(BookState[] localSubscribedStates, Map<String, BookState> localStatesMap, boolean syncTime) {
        if (localSubscribedStates != null && localSubscribedStates.length > 0) {
            for (BookState state : localSubscribedStates) {
                if (localStatesMap.containsKey(state.bookId)) {
                    BookState cloudWrapper = localStatesMap.get(state.bookId);
                    if (cloudWrapper != null) {
                        state.actionTime = cloudWrapper.actionTime;
                        state.action = 0;
                        state.subscribeType = cloudWrapper.subscribeType;
                        BookFacade.updateState(state.bookId, state);
                    }
                    // The entry is removed even when its value is null, so mergeBooks never sees
                    // that id.
                    localStatesMap.remove(state.bookId);
                }
            }
        }
    }

    /**
     * Returns null only for a null shelf; otherwise a list in server order, which is empty when
     * the server listed no books.
     */
    private List<BookState> buildBookList(BookShelf wrapper, int subscribeType) {
        List<BookState> wrappers = null;
        if (wrapper != null) {
            wrappers = new ArrayList<>();
            List<BookWrapper> cloudWrappers = wrapper.getBookWrappers();
            BookState[] localSubscribedStates = BookFacade.getStatesByType(subscribeType);
            // With cloud books present, local states are reconciled in three steps whose order
            // matters: fillBooks creates the states, applyRemoteStates takes out ids already
            // stored under this type, and mergeBooks writes what is left.
            if (cloudWrappers != null && cloudWrappers.size() > 0) {
                Map<String, BookState> localStatesMap = new HashMap<>();
                fillBooks(cloudWrappers, wrappers, localStatesMap, subscribeType);
                applyRemoteStates(localSubscribedStates, localStatesMap, false);
                mergeBooks(localStatesMap);
            } else {
                // An empty server shelf means nothing is subscribed, so every local state of this
                // type is reset to subscribeType 0 with no pending action.
                if (localSubscribedStates != null && localSubscribedStates.length > 0) {
                    for (BookState state : localSubscribedStates) {
                        state.subscribeType = 0;
                        state.action = 0;
                        BookFacade.updateState(state.bookId, state);
                    }
                }
            }
            // Undoes the backward walk in fillBooks so the list matches server order.
            Collections.reverse(wrappers);
        }

        return wrappers;
    }

    /**
     * Merges a server history list into every stored state, not only those of one type, and is
     * synchronized with applySyncResult on the class lock. Cloud entries that match a stored book
     * copy their browseTime into it; stored books missing from the cloud get browseTime 0;
     * cloud-only books are saved in one batch. When the server list is empty it returns null and
     * leaves local state untouched.
     */
    public static synchronized List<BookState> mergeShelf(BookShelf wrapper) {
        List<BookState> wrappers = null;
        if (wrapper != null) {
            List<BookWrapper> cloudWrappers = wrapper.getBookWrappers();

            Map<String, BookState> allLocalStatesMap = BookFacade.getAllStates();
            List<BookState> localStatesArrayList = null;
            if (allLocalStatesMap != null && !allLocalStatesMap.isEmpty()) {
                localStatesArrayList = new ArrayList<>(allLocalStatesMap.values());
            }
            if (cloudWrappers != null && cloudWrappers.size() > 0) {
                wrappers = new ArrayList<>();
                Map<String, BookState> wrapperStates = new HashMap<>();
                fillBooks(cloudWrappers, wrappers, wrapperStates, 1);

                if (localStatesArrayList != null && localStatesArrayList.size() > 0) {
                    // Each stored state is checked against the cloud map, and matched ids are
                    // removed so that only books new to this device stay for saveStates below.
                    for (int i = 0, N = localStatesArrayList.size(); i < N; i++) {
                        BookState localState = localStatesArrayList.get(i);
                        if (wrapperStates.containsKey(localState.bookId)) {
                            BookState cloudWrapper = wrapperStates.get(localState.bookId);
                            if (cloudWrapper != null) {
                                localState.browseTime = cloudWrapper.browseTime;
                                localState.action = 0;
                                BookFacade.updateState(localState.bookId, localState);
                            }
                            wrapperStates.remove(localState.bookId);
                        } else {
                            // A browseTime of 0 takes the book out of the browsed history locally.
                            localState.browseTime = 0;
                            localState.action = 0;
                            BookFacade.updateState(localState.bookId, localState);
                        }
                    }
                }

                BookFacade.saveStates(new ArrayList<>(wrapperStates.values()));

                Collections.reverse(wrappers);
            }
        }
        return wrappers;
    }

    /**
     * Applies an incremental sync: removed ids are reset to unsubscribed with actionTime 0 in one
     * batch update, then updated books are written as subscribe type 3. Ids with no stored state
     * are skipped.
     */
    public static synchronized void applySyncResult(ShelfSyncResult result) {
        if (result != null) {
            List<String> removedBookIds = result.getRemovedIds();
            if (removedBookIds != null) {
                List<BookState> clearArrst = new ArrayList<>();
                for (String bookId : removedBookIds) {
                    BookState state = BookFacade.getState(bookId);
                    if (state != null) {
                        state.subscribeType = 0;
                        state.action = 0;
                        state.actionTime = 0;
                        clearArrst.add(state);
                    }
                }
                BookFacade.updateStates(clearArrst);
            }

            List<BookWrapper> cloudWrappers = result.getUpdatedBookWrappers();
            List<BookUpdateInfo> syncBooks = result.getShelfBooks();
            saveBooksWithTime(cloudWrappers, syncBooks, 3);
        }
    }

    /**
     * Pairs cloudWrappers.get(i) with updateInfoList.get(i) by index, so both lists must be in the
     * same order and updateInfoList must hold at least as many items. Each book's actionTime and
     * updateTime are both set to that entry's update time with no pending action; stored books go
     * into one batch update and the rest into one batch insert. A null or empty wrapper list does
     * nothing.
     */
    public static void saveBooksWithTime(List<BookWrapper> cloudWrappers, List<BookUpdateInfo> updateInfoList, int subscribeType) {
        if (cloudWrappers != null && cloudWrappers.size() > 0) {
            int cloudCount = cloudWrappers.size();
            List<BookState> insertStates = new ArrayList<>();
            List<BookState> updateStates = new ArrayList<>();
            for (int i = 0; i < cloudCount; i++) {
                BookWrapper wrapper = cloudWrappers.get(i);
                BookInfoEntity book = wrapper.getEntity();
                BookState state = BookFacade.getState(book.bookId);
                if (state != null) {
                    state.subscribeType = subscribeType;
                    state.action = 0;
                    state.actionTime = updateInfoList.get(i).updateTime;
                    state.updateTime = state.actionTime;
                    updateStates.add(state);
                } else {
                    state = book.fillBookState(state);
                    state.subscribeType = subscribeType;
                    state.action = 0;
                    state.actionTime = updateInfoList.get(i).updateTime;
                    state.updateTime = state.actionTime;
                    insertStates.add(state);
                }
            }
            BookFacade.insertStates(insertStates);
            BookFacade.updateStates(updateStates);
        }
    }

    /**
     * Reconciles an upload reply with the batch registered under requestId: each id the server
     * returned gets its pending action cleared and is dropped from the cached state map. When the
     * server returned exactly as many ids as the batch held, reset is true and the batch is
     * assumed fully confirmed. Otherwise confirmed ids are struck from the batch, and the
     * leftovers are reset. For example, with batch [A,B,C] and reply [A,B], reset is false, the
     * leftover is [C], and C gets action 0 and, outside history, subscribeType 0.
     */
    private void removeBookIds(JSONObject jsonObj, int syncType, int requestId) {
        if (jsonObj != null) {
            JSONArray bookIds = jsonObj.optJSONArray("bookIds");
            if (bookIds != null) {
                Map<String, BookState> stateMap = BookStateCache.getInstance().getStateMap(syncType);
                // takeBatch is called once here, and the returned list is both the size check for
                // reset and the working list that is pruned below.
                List<BookState> remains = BookStateCache.getInstance().takeBatch(requestId);

                int length = bookIds.length();
                boolean reset =  remains != null && remains.size() == length;
                for (int i = 0; i < length; i++) {
                    String bookId = bookIds.optString(i);
                    BookState state = BookFacade.getLocalState(bookId);
                    if (state != null) {
                        state.action = 0;
                        BookFacade.updateState(bookId, state);
                    }
                    stateMap.remove(bookId);
                    // The matching scan is skipped when reset is true, since a full-count reply
                    // needs no per-id matching.
                    if (!reset && remains != null && remains.size() > 0) {
                        // walk backwards so removals do not shift unvisited entries
                        for (int j = remains.size() - 1; j >= 0; j--) {
                            BookState remaining = remains.get(j);
                            if (remaining.bookId.equals(bookId)) {
                                remains.remove(j);
                            }
                        }
                    }
                }

                // books the server did not confirm are reset locally
                if (!reset && remains != null && remains.size() > 0) {
                    for (int i = 0, N = remains.size(); i < N; i++) {
                        BookState bookState = remains.get(i);
                        BookState localState = BookFacade.getLocalState(bookState.bookId);
                        if (localState != null) {
                            localState.action = 0;
                            if (syncType != 1) {
                                localState.subscribeType = 0;
                            }
                            BookFacade.updateState(localState.bookId, localState);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the device reply into a BookWrapperList and posts it with status 0; any exception
     * during parsing is posted as status -1 with its message, and the return value reports which
     * path ran.
     */
    private boolean applyJson(JSONObject json) {
        boolean success = false;
        try {
            BookWrapperList bookWrapperList = new BookWrapperList(json);
            postResult(0, bookWrapperList);
            success = true;
        } catch (Exception e) {
            postStatus(-1, e.getMessage());
        }
        return success;
    }
}
