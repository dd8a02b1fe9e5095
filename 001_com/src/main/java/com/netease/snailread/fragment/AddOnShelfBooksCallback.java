/*
 * Drives a chain of server calls for the add-on-shelf screen. A matching upload reply starts a
 * shelf sync. A matching sync reply sets the fragment's loading flag and requests the shelf. The
 * shelf reply is turned into selectable book rows, and then the fragment refreshes. Each step acts
 * only when the reply's request id equals the id the fragment stored for that step, and it sets
 * that id to -1 so stale replies are ignored. Either error path clears the pending id and hides
 * the loading indicator, which ends the chain.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.viewmodel.SelectBookState;

import java.util.ArrayList;
import java.util.List;

class AddOnShelfBooksCallback extends ResponseCallback {
    final AddOnShelfBooksFragment fragment;

    AddOnShelfBooksCallback(AddOnShelfBooksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUploadBookShelfBook(int requestId, boolean isHistory) {
        // Only the reply to this fragment's own upload continues the chain. The sync id stored
        // here is the one onSynBookShelfBook later matches.
        if (requestId == fragment.uploadRequestId) {
            fragment.uploadRequestId = -1;
            fragment.syncRequestId = BookStateCache.getInstance().requestShelfSync();
        }
    }

    @Override
    public void onUploadBookShelfBookError(int requestId, boolean isHistory, int code, String
        message) {
        if (requestId == fragment.uploadRequestId) {
            fragment.uploadRequestId = -1;
            fragment.hideLoading();
        }
    }

    @Override
    public void onSynBookShelfBook(int requestId, ShelfSyncResult result) {
        if (requestId == fragment.syncRequestId) {
            fragment.syncRequestId = -1;
            fragment.loading = true;
            fragment.requestShelf();
        }
    }

    @Override
    public void onSynBookShelfBookError(int requestId, int code, String message) {
        if (requestId == fragment.syncRequestId) {
            fragment.syncRequestId = -1;
            fragment.hideLoading();
        }
    }

    @Override
    public void onGetBookShelfBook(int requestId, int type, BookShelf shelf, boolean needCache) {
        // A null shelf, or a reply for another request, leaves the fragment untouched, and
        // refreshBooks is not called.
        if (shelf != null && requestId == fragment.shelfRequestId) {
            List<SelectBookState> dataList = new ArrayList<>();
            String groupName = null;
            // Only type 3 resets the shelf request id, replaces the selected group and sets the
            // group name. For any other type the group name stays null.
            switch (type) {
                case 3:
                    if (requestId == fragment.shelfRequestId) {
                        fragment.shelfRequestId = -1;
                        if (dataList != null) {
                            fragment.selectedGroup = new GroupWrapRecyclerViewBaseAdapter
                                .BookGroup<>(dataList, fragment.getString(R.string.activity_addbook_tolist_shelf_type_reading));
                            groupName = "desk";
                        } else {
                            fragment.selectedGroup = null;
                            groupName = "desk";
                        }
                    }
                    break;
            }
            List<BookState> books = shelf.getBooks();
            if (books != null && books.size() > 0) {
                for (BookState state : books) {
                    boolean selected = false;
                    boolean exist = false;
                    // Selection marks come from two fragment maps keyed by book id, and
                    // selectedStates is checked first. An id in selectedStates gives exist=true
                    // and selected=true. An id only in bookStates gives exist=true and
                    // selected=false. A null id, or an id in neither map, gives false and false.
                    if (state.bookId != null) {
                        if (fragment.selectedStates != null && fragment.selectedStates.containsKey
                            (state.bookId)) {
                            exist = true;
                            selected = true;
                        } else if (fragment.bookStates != null && fragment.bookStates.containsKey
                            (state.bookId)) {
                            exist = true;
                            selected = false;
                        }
                    }
                    SelectBookState select = new SelectBookState(state, exist, selected);
                    select.setGroupName(groupName);
                    dataList.add(select);
                }
            }
            fragment.refreshBooks();
        }
    }
}
