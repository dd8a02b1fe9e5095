/*
 * Keeps a process-wide cache of book states waiting to be sent, split into a normal map and a
 * timed map keyed by book id, plus a map from request id to the list of states sent under that
 * request. The add, remove and transfer calls first stamp each state with an action code and time
 * and put it in its map, then send a DataRepository request and file the list under the returned
 * id. When the answer comes, the caller passes that id to takeBatch, releaseBatch or finishBatch,
 * which reset the local states through BookFacade, drop them from the maps and forget the id. Type
 * 1 selects the timed map throughout, and reload rebuilds everything from BookFacade.
 */
package com.netease.snailread.bitmap;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 书籍状态缓存管理
 */
public class BookStateCache {
    /**
     * Volatile, so a thread that passes the unlocked null check in getInstance sees a fully built
     * instance.
     */
    private static volatile BookStateCache instance;
    // 成功提交的状态批次
    private List<Integer> pendingIds;
    /**
     * Request id from DataRepository mapped to the states sent with it. An entry lives until
     * takeBatch, releaseBatch or finishBatch removes it, and a repeated id overwrites the earlier
     * list.
     */
    private Map<Integer, List<BookState>> batches;
    /**
     * States for every type other than 1, filled by markState and emptied per book when a batch is
     * released or finished.
     */
    private Map<String, BookState> normalStates;
    /**
     * States for type 1, filled by markTimedStates and keyed by book id like the normal map.
     */
    private Map<String, BookState> timedStates;

    /**
     * Calling reload here makes both state maps non-null before any other method runs.
     */
    private BookStateCache() {
        reload();
    }

    public static BookStateCache getInstance() {
        if (null == instance) {
            synchronized (BookStateCache.class) {
                if (instance == null) {
                    instance = new BookStateCache();
                }
            }
        }

        return instance;
    }

    /**
     * The pending list and the batch map are cleared in place. The two state maps are replaced by
     * whatever BookFacade returns, and an empty HashMap stands in for null so put and values work
     * later.
     */
    public void reload() {
        if (null == pendingIds) {
            pendingIds = new ArrayList<>();
        } else {
            pendingIds.clear();
        }

        if (null == batches) {
            batches = new HashMap<>();
        } else {
            batches.clear();
        }

        normalStates = BookFacade.getActiveStateMap();
        if (null == normalStates) {
            normalStates = new HashMap<>();
        }

        timedStates = BookFacade.getBrowsedStateMap();
        if (null == timedStates) {
            timedStates = new HashMap<>();
        }
    }

    // 按书架同步时间发起查询
    public int requestShelfSync() {
        // Returns the DataRepository request id. The stored shelf sync time tells the query where
        // to start.
        return DataRepository.getInstance().requestShelfSync(AppPreferences.getBookShelfSynTime());
    }

    /**
     * 缓存当前所有状态并返回请求序号
     *
     * @param type type
     * @return int
     */
    public int enqueueBooks(int type) {
        // Each list is a new ArrayList, so later puts or removals in a map do not change a batch
        // already stored, though the BookState objects themselves are shared.
        if (type == 1) {
            return storeBatch(type, new ArrayList(timedStates.values()));
        }
        return storeBatch(type, new ArrayList(normalStates.values()));
    }

    private int storeBatch(int type, List<BookState> states) {
        // The request is sent first because its returned id is the key the batch is stored under.
        int batchId = DataRepository.getInstance().requestUploadBooks(type, states);
        batches.put(batchId, states);

        return batchId;
    }

    /**
     * 获取当前批次并准备缓存
     *
     * @param type book type
     * @return int
     */
    public int prepareBatch(int type) {
        // Type 1 with timed states, or any type with normal states, asks for the shelf normally.
        // For example, type 1 with an empty timed map but two normal states takes the second
        // branch. Only when neither map has entries is the three-argument request used, and its id
        // is then put in pendingIds.
        int res = -1;
        if (type == 1 && hasTimedStates()) {
            // 返回有状态批次请求序号
            res = DataRepository.getInstance().requestShelf(type);
        } else if (hasNormalStates()) {
            res = DataRepository.getInstance().requestShelf(type);
        } else {
            res = DataRepository.getInstance().requestShelf(type, false, true);
            // 实际上未有状态，直接标记为成功
            pendingIds.add(res);
        }

        return res;
    }

    /**
     * 提交书籍状态
     *
     * @param type int
     * @param list List
     * @return int
     */
    public int submitBatch(int type, List<BookState> list) {
        // Null or empty input sends nothing and returns -1. The states are marked and put in their
        // map before the request goes out, so the maps already hold them when the batch is stored
        // under the new id.
        int res = -1;
        if (null != list && list.size() > 0) {
            if (type == 1) {
                markTimedStates(list, true);
            } else {
                scheduleStates(list, true);
            }
            res = DataRepository.getInstance().requestAddBooks(type, list);
            batches.put(res, list);
        }

        return res;
    }

    /**
     * 撤回书籍批量的请求
     *
     * @param type int
     * @param list List
     * @return int
     */
    public int removeBatch(int type, List<BookState> list) {
        // Same path as submitBatch with the removal marks: action 2 or 4, with subscribeType or
        // browseTime cleared.
        int res = -1;
        if (null != list && list.size() > 0) {
            if (type == 1) {
                markTimedStates(list, false);
            } else {
                scheduleStates(list, false);
            }
            res = DataRepository.getInstance().requestDeleteBooks(type, list);
            batches.put(res, list);
        }

        return res;
    }

    /**
     * 转移书籍
     *
     * @param stateOld BookState
     * @param stateNew BookState
     * @return int
     */
    public int submitTransfer(BookState stateOld, BookState stateNew) {
        // The list holds the new state at index 0 and the old one at index 1, and finishBatch
        // reads the two entries in that order. Offsets 0 and 1 give the new state an actionTime 5
        // ms later than the old one. With no old state, this falls back to an add of type 2, which
        // goes to the normal map.
        int res = -1;
        List<BookState> list = new ArrayList<>();
        list.add(stateNew);
        if (null != stateOld) {
            list.add(stateOld);
            markState(stateOld, false, 0);
            markState(stateNew, true, 1);
            res = DataRepository.getInstance().requestSwapBooks(stateOld, stateNew);
            // Only the swap branch stores here, because submitBatch already files its own list.
            batches.put(res, list);
        } else {
            res = submitBatch(2, list);
        }

        return res;
    }

    /**
     * 回收批次
     *
     * @param requestId int
     * @return List
     */
    public List<BookState> takeBatch(int requestId) {
        // Returns null for an unknown id. The entry is removed, so a second call with the same id
        // also returns null.
        List<BookState> res = batches.get(requestId);
        batches.remove(requestId);

        return res;
    }

    /**
     * 获取对应类型的状态表
     *
     * @param type int
     * @return Map
     */
    public synchronized Map<String, BookState> getStateMap(int type) {
        // Any type other than 1 gets the normal map. The live field is returned, so changes a
        // caller makes show up in the cache.
        return type != 1 ? normalStates : timedStates;
    }

    /**
     * 释放批次并重置本地状态
     *
     * @param requestId  int
     * @param isTimed    boolean
     * @param isReadOver boolean
     * @param isCollect  boolean
     */
    public void releaseBatch(int requestId, boolean isTimed, boolean isReadOver, boolean isCollect) {
        // An unknown id does nothing. A state with no local copy in BookFacade is skipped and also
        // stays in its state map. Example with isTimed false, isReadOver false and isCollect true:
        // the book leaves the normal map, keeps its subscribeType, and has action reset to 0
        // before being saved.
        if (batches.get(requestId) != null) {
            List<BookState> list = batches.get(requestId);
            if (null != list) {
                BookState state;
                Iterator<BookState> it = list.iterator();
                while (it.hasNext()) {
                    state = it.next();
                    BookState local = BookFacade.getLocalState(state.bookId);
                    if (local != null) {
                        if (isTimed) {
                            timedStates.remove(state.bookId);
                            if (isReadOver) {
                                local.browseTime = 0;
                            }
                        } else {
                            normalStates.remove(state.bookId);
                            if (isReadOver || !isCollect) {
                                local.subscribeType = 0;
                            }
                        }
                        local.action = 0;
                        BookFacade.updateState(local.bookId, local);
                    }
                }
            }

            batches.remove(requestId);
        }
    }

    /**
     * 结束转移批次
     *
     * @param requestId int
     * @param isSuccess boolean
     */
    public void finishBatch(int requestId, boolean isSuccess) {
        if (batches.get(requestId) != null) {
            List<BookState> list = batches.get(requestId);
            // Only two-entry lists, as built by submitTransfer's swap branch, are processed; any
            // other list is just dropped. The entry at index 0 loses its subscribeType only on
            // success, the one at index 1 always loses it, and both leave the normal map with
            // action 0.
            if (list.size() == 2) {
                BookState stateOld = BookFacade.getLocalState(list.get(0).bookId);
                if (null != stateOld) {
                    normalStates.remove(stateOld.bookId);
                    if (isSuccess) {
                        stateOld.subscribeType = 0;
                    }
                    stateOld.action = 0;
                    BookFacade.updateState(stateOld.bookId, stateOld);
                }
                BookState state = BookFacade.getLocalState(list.get(1).bookId);
                if (null != state) {
                    normalStates.remove(state.bookId);
                    state.subscribeType = 0;
                    state.action = 0;
                    BookFacade.updateState(state.bookId, state);
                }
            }
            batches.remove(requestId);
        }
    }

    /**
     * The index becomes a 5 ms step, so a three-state list marked at time T gets T, T+5 and T+10,
     * keeping the list order visible in actionTime.
     */
    private synchronized void scheduleStates(List<BookState> states, boolean isInsert) {
        int size = states.size();
        BookState stateOne;
        for (int i = 0; i < size; i++) {
            stateOne = states.get(i);
            markState(stateOne, isInsert, i);
        }
    }

    /**
     * Insert gives action 1 with subscribeType 3, and removal gives action 2 with subscribeType 0.
     * Either way the state goes into the normal map.
     */
    private void markState(BookState state, boolean isInsert, int i) {
        if (isInsert) {
            state.action = 1;
            state.actionTime = System.currentTimeMillis() + i * 5;
            state.updateTime = state.actionTime;
            state.subscribeType = 3;
        } else {
            state.action = 2;
            state.actionTime = System.currentTimeMillis() + i * 5;
            state.updateTime = state.actionTime;
            state.subscribeType = 0;
        }
        state.updateTime = state.actionTime;
        normalStates.put(state.bookId, state);
    }

    /**
     * Insert gives action 3 and sets browseTime to the new updateTime. Removal gives action 4 with
     * browseTime 0. The same 5 ms step per index applies as in scheduleStates.
     */
    private synchronized void markTimedStates(List<BookState> states, boolean isInsert) {
        int size = states.size();
        BookState stateOne;
        for (int i = 0; i < size; i++) {
            stateOne = states.get(i);
            stateOne.updateTime = System.currentTimeMillis() + i * 5;
            if (isInsert) {
                stateOne.action = 3;
                stateOne.browseTime = stateOne.updateTime;
            } else {
                stateOne.action = 4;
                stateOne.browseTime = 0;
            }
            timedStates.put(stateOne.bookId, stateOne);
        }
    }

    public synchronized boolean hasNormalStates() {
        return normalStates != null && !normalStates.isEmpty();
    }

    public synchronized boolean hasTimedStates() {
        return timedStates != null && !timedStates.isEmpty();
    }
}
