/*
 * Handles data responses for BookListManagerFragment by writing results into its fields and
 * refreshing its adapter. Book lists load in a chain tracked by the fragment's single requestId:
 * cached owner lists, then cached other lists, then network owner lists, then network other lists.
 * Each step is issued from the previous response, and any step ends in reloadBookLists when no
 * user is logged in. Owner lists form the editable pinned group and other lists the read-only
 * default group. Shelf sync, shelf loads, quick-view opening, and book list add and delete results
 * are also handled here, each matched against its own request id field.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.R;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.bitmap.BookStateCache;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookEntry;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.entity.BookShelf;
import com.netease.snailread.entity.ShelfSyncResult;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

class BookListManagerCallback extends ResponseCallback {

    final BookListManagerFragment fragment;

    BookListManagerCallback(BookListManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatchGetCachedBookList(int requestId, List<BLWrapper> lists, VisibilityScope scope) {
        // A response whose id is not the fragment's current requestId is stale and ignored;
        // resetting to -1 marks that nothing is in flight until the next step assigns a new id.
        if (requestId == fragment.requestId) {
            fragment.requestId = -1;

            switch (scope) {
                case OWNER:
                    // An OWNER response starts a fresh load, so both groups are dropped before the
                    // pinned group is rebuilt.
                    fragment.groups.clear();
                    fragment.pinnedGroup = null;
                    fragment.defaultGroup = null;

                    // Null or empty lists leave pinnedGroup null and add nothing to groups.
                    if (lists != null && lists.size() > 0) {
                        for (BLWrapper wrapper : lists) {
                            // Owner lists are marked editable; lists in the other scope are marked
                            // non-editable in the OTHER case.
                            wrapper.setEditable(true);
                        }

                        fragment.pinnedGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(lists,
                                fragment.getContext().getString(R.string.booklist_manager_mine_booklist));
                        fragment.groups.add(fragment.pinnedGroup);
                    }

                    // When logged in, the next step asks for cached OTHER lists, and that response
                    // arrives in the OTHER case below.
                    if (UserSession.getInstance().isLoggedIn()) {
                        fragment.requestId = DataRepository.getInstance().requestCachedBookListsOfScope(UserSession.getInstance().getToken(),
                                VisibilityScope.OTHER);
                    } else {
                        fragment.reloadBookLists();
                    }
                    break;
                case OTHER:
                    if (lists != null && lists.size() > 0) {
                        for (BLWrapper wrapper : lists) {
                            wrapper.setEditable(false);
                        }

                        fragment.defaultGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(lists,
                                fragment.getContext().getString(R.string.booklist_manager_collection_booklist));
                        fragment.groups.add(fragment.defaultGroup);
                    }

                    // The adapter is notified only after both cached groups are in place, so the
                    // cached data is shown before the network load starts.
                    fragment.categoryAdapter.notifyDataSetChanged();

                    // This moves from cached to network data by requesting owner lists; that
                    // response comes back through onBatchGetBookListSuccess.
                    if (UserSession.getInstance().isLoggedIn()) {
                        fragment.requestId = DataRepository.getInstance().requestBookListsOfScope(UserSession.getInstance().getToken(), VisibilityScope.OWNER);
                    } else {
                        fragment.reloadBookLists();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBatchGetBookListSuccess(int requestId, List<BLWrapper> lists, VisibilityScope scope) {
        // Same stale-response check as in the cached handler.
        if (fragment.requestId == requestId) {
            fragment.requestId = -1;

            switch (scope) {
                case OWNER:
                    fragment.groups.clear();
                    fragment.pinnedGroup = null;
                    fragment.defaultGroup = null;

                    fragment.categoryAdapter.notifyDataSetChanged();
                    // bookListWrappers is rebuilt from this response only.
                    fragment.bookListWrappers.clear();

                    if (lists != null && lists.size() > 0) {

                        for (BLWrapper wrapper : lists) {
                            wrapper.setEditable(true);
                            // Every owner list goes into the pinned group, but only those with
                            // status 2 or 1 are also kept in bookListWrappers; for example,
                            // statuses 1, 0 and 2 give a pinned group of three and a
                            // bookListWrappers of two.
                            if (wrapper.getBookList().getStatus() == 2
                                    || wrapper.getBookList().getStatus() == 1) {
                                fragment.bookListWrappers.add(wrapper);
                            }
                        }

                        fragment.pinnedGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(lists,
                                fragment.getContext().getString(R.string.booklist_manager_mine_booklist));
                        fragment.groups.add(fragment.pinnedGroup);

                    }

                    // When logged in, the next request is for network OTHER lists.
                    if (UserSession.getInstance().isLoggedIn()) {
                        fragment.requestId = DataRepository.getInstance().requestBookListsOfScope(UserSession.getInstance().getToken(),
                                VisibilityScope.OTHER);
                    } else {
                        fragment.reloadBookLists();
                    }
                    break;
                case OTHER:
                    if (lists != null && lists.size() > 0) {
                        for (BLWrapper wrapper : lists) {
                            wrapper.setEditable(false);
                        }

                        fragment.defaultGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(lists,
                                fragment.getContext().getString(R.string.booklist_manager_collection_booklist));
                        fragment.groups.add(fragment.defaultGroup);
                    }

                    // This is the last step of the chain, so reloadBookLists runs whether or not a
                    // user is logged in.
                    fragment.reloadBookLists();
                    break;
            }
        }
    }

    @Override
    public void onBatchGetBookListError(int requestId, int errCode, String errMsg) {
        // A failure at any step ends the chain: requestId is cleared and loading is hidden, and
        // the groups built so far stay and are shown by the notify below.
        if (fragment.requestId == requestId) {
            fragment.requestId = -1;
            fragment.showLoading(false);

            // The toast appears only while the fragment is visible to the user.
            if (fragment.getUserVisibleHint()) {
                ToastUtils.show(fragment.getContext(), R.string.no_network_connected_prompt);
            }
            fragment.categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSynBookShelfBook(int requestId, ShelfSyncResult result) {
        // super is called first, which keeps whatever the base ResponseCallback does for this
        // event.
        super.onSynBookShelfBook(requestId, result);

        // Sync results come in pages. While the matching result carries a next URL, that URL is
        // requested and its id replaces syncRequestId, so later pages are followed the same way.
        if (fragment.syncRequestId == requestId && result != null && result.getNextUrl() != null) {
            fragment.syncRequestId = DataRepository.getInstance().requestShelfUrl(result.getNextUrl());
        }
        // Shelf type 3 is requested after every sync response, whether or not the id matched and
        // whether or not more pages remain.
        fragment.shelfRequestId = DataRepository.getInstance().requestShelf(3);
    }

    @Override
    public void onSynBookShelfBookError(int requestId, int errCode, String errMsg) {

    }

    @Override
    public void onUploadBookShelfBook(int requestId, boolean isHistory) {
        // A history upload is followed by loading shelf type 1; any other upload starts a shelf
        // sync whose id is matched in onSynBookShelfBook.
        if (isHistory) {
            fragment.historyRequestId = DataRepository.getInstance().requestShelf(1);
        } else {
            fragment.syncRequestId = BookStateCache.getInstance().requestShelfSync();
        }
    }

    @Override
    public void onGetBookShelfBook(int requestId, int shelfType, BookShelf shelf, boolean needCache) {
        // Only shelf types 1 and 2 are handled; any other type, such as the 3 requested after a
        // sync, does nothing here.
        switch (shelfType) {
            case 1:
                // If hasHistoryChanged reports true or needCache is set, readHistory is kept as it
                // is and only the view is refreshed. Otherwise readHistory is replaced with the
                // shelf's books and the shelf itself is kept in bookShelf.
                if (fragment.hasHistoryChanged(fragment.readHistory, shelf) || needCache) {
                    fragment.refreshReadHistoryView();
                } else {
                    fragment.readHistory.clear();
                    fragment.bookShelf = shelf;
                    // A null shelf or a null book list leaves readHistory empty.
                    if (shelf != null) {
                        List<BookState> books = shelf.getBooks();
                        if (books != null) {
                            fragment.readHistory.addAll(books);
                        }
                    }

                    fragment.refreshReadHistoryView();
                }
                break;
            case 2:
                // Same rule as for type 1, applied to pendingHistory, except that bookShelf is not
                // updated.
                if (fragment.hasHistoryChanged(fragment.pendingHistory, shelf) || needCache) {
                    fragment.refreshReadHistoryView();
                } else {
                    fragment.pendingHistory.clear();

                    if (shelf != null) {
                        List<BookState> books = shelf.getBooks();
                        if (books != null) {
                            fragment.pendingHistory.addAll(books);
                        }
                    }

                    fragment.refreshReadHistoryView();
                }
                break;
        }
    }

    @Override
    public void onGetBookShelfBookError(int requestId, int shelfType, int errorCode, String errorMessage) {

    }

    @Override
    public void onAddBookShelfBook(int requestId, int shelfType) {
    }

    @Override
    public void onDelBookShelfBook(int requestId, int shelfType) {
    }

    @Override
    public void onQuickViewReady(int requestId, String uri) {
        // Only the quick view that this fragment requested is opened.
        if (fragment.quickViewRequestId == requestId) {
            fragment.quickViewRequestId = -1;

            // The mime is set on selectedBook before the reader starts, and the reader gets a
            // BookEntry built from the local state looked up by the same bookId.
            if (fragment.selectedBook != null) {
                fragment.selectedBook.mime = "application/prisbookcontainer";
                ReadBookNewActivity.startReading(fragment.getActivity(), new BookEntry(BookFacade.getLocalState(fragment.selectedBook.bookId)));
            }
        }
    }

    @Override
    public void onQuickViewError(int requestId, int errCode, String errMsg) {
        // Clearing the id here also means a later success for the same request no longer matches.
        if (requestId == fragment.quickViewRequestId) {
            fragment.quickViewRequestId = -1;
            ToastUtils.show(fragment.getContext(), R.string.book_desk_open_book_fail);
        }
    }

    @Override
    public void onAddBookListSuccess(int requestId, BLWrapper entity) {
        // Nothing is done before categoryAdapter exists.
        if (fragment.categoryAdapter != null) {
            // With a non-empty pinned group, the new list is added by group title, so the title
            // must be the same string resource used when the group was built.
            if (fragment.pinnedGroup != null && fragment.pinnedGroup.getCount() > 0) {
                fragment.categoryAdapter.addWrapperToGroup(fragment.getString(R.string.booklist_manager_mine_booklist), entity);
            } else {
                // With no pinned group, or an empty one, a new one-item group is made and put
                // first in groups.
                List<BLWrapper> temp = new ArrayList<>();
                temp.add(entity);
                fragment.pinnedGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(temp, fragment.getString(R.string.booklist_manager_mine_booklist));
                fragment.groups.add(0, fragment.pinnedGroup);
                fragment.categoryAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onDeleteBookListSuccess(int requestId) {
        // pendingDeletes maps delete request ids to book list ids; removing the entry makes a
        // repeated response for the same id do nothing.
        if (fragment.pendingDeletes.containsKey(requestId)) {
            long bookListId = fragment.pendingDeletes.remove(requestId);
            fragment.categoryAdapter.removeBookListById(bookListId);
        }
    }

    @Override
    public void onDeleteBookListError(int requestId, int errCode, String errMsg) {
        // Delete errors are matched by pendingRequestId, and clearing it makes the toast show once
        // per request.
        if (fragment.pendingRequestId == requestId) {
            fragment.pendingRequestId = -1;
            ToastUtils.show(fragment.getContext(), R.string.load_failed_none_network);
        }
    }
}
