/*
 * Syncs a user's own book lists one at a time, or reads the stored books for each owned list. For
 * type 630, execute takes the wrappers given to the factory or, when there are none, the owner's
 * lists from BookListTable. prepareWrappers keeps only types 1 and 2 and, if none remain, pulls
 * the lists from the server once. syncNextWrapper then queues one book-list child at a time, and
 * each 2525 success starts the next until the queue is empty. The 631 branch builds a map from
 * each owned list to its books' stored states and posts it at once.
 */
package com.netease.snailread.transaction.book;

import com.netease.snailread.book.model.BookState;
import com.netease.snailread.database.BookDao;
import com.netease.snailread.database.BookListItemTable;
import com.netease.snailread.database.BookListTable;
import com.netease.snailread.entity.BLIEntity;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestGroup;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.transaction.task.BookListTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookStateSyncTransaction extends RequestGroup {

    protected String userId = null;
    /**
     * Used as a queue: syncNextWrapper removes from its head, so a list passed to
     * createForWrappers is emptied in place as lists sync.
     */
    protected List<BLWrapper> wrappers;

    // Constructor
    protected BookStateSyncTransaction(int type) {
        super(type);
    }

    // Variant constructor
    public static BookStateSyncTransaction createForWrappers(List<BLWrapper> wrappers, String userId) {
        BookStateSyncTransaction job = new BookStateSyncTransaction(630);
        job.userId = userId;
        job.wrappers = wrappers;
        return job;
    }

    // Process
    @Override
    public void execute() {
        switch (getType()) {
            case 630:
                if (wrappers == null || wrappers.size() <= 0) {
                    // 这里直接取所有的我的数据
                    List<BLWrapper> lists = BookListTable.getBookLists(userId, VisibilityScope.OWNER);
                    prepareWrappers(lists, true);
                } else {
                    // Supplied wrappers skip the type filter and sync in the given order.
                    if (!syncNextWrapper()) postResult(0, null);
                }
                break;
            case 631:
                List<BLWrapper> lists = BookListTable.getOwnedBookLists(userId);
                collectBookStates(lists);
                break;
            default:
                break;
        }
    }

    // Child events
    @Override
    public void onSuccess(int statusCode, Object data) {

    }

    @Override
    public void onChildSuccess(int code, int type, int serial, Object data) {
        switch (type) {
            case 2521:
                if (data != null && data instanceof ParamBundle) {
                    // The second value of the bundle holds the fetched lists; they go through
                    // prepareWrappers with pull false, so an empty pull ends the sync instead of
                    // pulling again.
                    Object result = ((ParamBundle) data).get(1);
                    if (result != null) {
                        List<BLWrapper> lists = (List<BLWrapper>) result;
                        prepareWrappers(lists, false);
                    }
                }
                break;
            case 2525:
                // Each finished list starts the next; the group ends with a null result once none
                // is left or the session no longer matches.
                if (!syncNextWrapper()) postResult(0, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onChildError(int code, int type, int serial, Object data) {
        String msg = "";
        switch (type) {
            case 2525:
                msg = "";
                break;
            default:
                break;
        }

        // Any child failure posts its code and stops the remaining lists from being queued.
        postStatus(code, msg);
    }

    // Service
    private void prepareWrappers(List<BLWrapper> lists, boolean pull) {
        // A null or empty input leaves wrappers untouched, so the check below sees whatever was
        // queued before.
        if (lists != null && lists.size() > 0) {
            if (wrappers == null) {
                wrappers = new ArrayList<>();
            } else {
                // Clearing the reused list drops anything still queued, so only the filtered input
                // is synced.
                wrappers.clear();
            }

            // 只同步类型为1和2的书单
            for (BLWrapper wrapper : lists) {
                if (wrapper.getBookList().getType() == 1
                        || wrapper.getBookList().getType() == 2) {
                    wrappers.add(wrapper);
                }
            }
        }


        // Example: the owner has lists of types 0 and 3 only, so none pass; with pull true the
        // server lists are requested, with pull false the sync ends with a null result.
        if (wrappers == null || wrappers.size() == 0) {
            if (pull) {
                addChild(BookListTask.createBookLists(VisibilityScope.OWNER, userId));
            } else {
                postResult(0, null);
            }
        } else {
            if (!syncNextWrapper()) postResult(0, null);
        }
    }

    private boolean syncNextWrapper() {
        // Each step requires a logged-in session whose token equals userId; a logout or a switch
        // of user stops the sync at the next list, and the caller then posts a null result.
        if (UserSession.getInstance().isLoggedIn()
                && UserSession.getInstance().getToken().equals(userId)
                && wrappers != null && wrappers.size() > 0) {
            BLWrapper wrapper = wrappers.remove(0);
            addChild(BookListTask.createBookList(wrapper.getBookList().getBookListId(), userId));
            return true;
        } else {
            return false;
        }
    }

    private void collectBookStates(List<BLWrapper> lists) {
        HashMap<BLWrapper, List<BookState>> map = null;
        if (lists != null && lists.size() > 0) {
            map = new HashMap<>();
            for (BLWrapper wrapper : lists) {
                // Type 0 lists are left out of the map; every other list maps to its books'
                // states, or to null when it has no items.
                if (wrapper.getBookList().getType() != 0) {
                    // 拿到所有书籍id对应的书籍状态
                    List<BookState> bookStates = null;
                    List<BLIEntity> items = BookListItemTable.getListItemsByListId(wrapper.getBookList().getBookListId(), userId);
                    if (items != null && items.size() > 0) {
                        List<String> bookIds = new ArrayList<>();
                        for (BLIEntity item : items) {
                            if (!bookIds.contains(item.getBookId())) {
                                // Book ids are turned into strings for BookDao.getBooksByIds.
                                bookIds.add(item.getBookId() + "");
                            }
                        }

                        bookStates = BookDao.getBooksByIds(userId, bookIds);
                    }
                    map.put(wrapper, bookStates);
                }
            }
        }
        // The map is null when the user has no owned lists.
        postResult(0, map);
    }

}
