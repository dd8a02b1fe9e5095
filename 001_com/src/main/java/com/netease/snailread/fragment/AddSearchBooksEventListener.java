/*
 * Applies book-search replies from the server to AddSearchBooksFragment's single result group,
 * next-page URL and views. A reply is used only when its id equals the fragment's pending
 * requestId, which is then set to -1 so a late or repeated reply is ignored. The group and its
 * one-element group list are created on the first reply. An error hides the loading-more footer
 * and shows the retry view in place of the list.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.entity.BookSearchResult;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

class AddSearchBooksEventListener extends ResponseCallback {

    /**
     * Fragment whose fields this listener reads and writes; the listener keeps no state of its
     * own.
     */
    final AddSearchBooksFragment addSearchBooksFragment;
    AddSearchBooksEventListener(AddSearchBooksFragment addSearchBooksFragment) {
        this.addSearchBooksFragment = addSearchBooksFragment;
    }

    @Override
    public void onSearchBook(int requestId, BookSearchResult result, boolean more) {
        if (requestId == addSearchBooksFragment.requestId) {
            addSearchBooksFragment.requestId = -1;
            if (addSearchBooksFragment.selectedGroup == null) {
                addSearchBooksFragment.selectedGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(new ArrayList<>(), "");
                addSearchBooksFragment.groups = new ArrayList<>();
                addSearchBooksFragment.groups.add(addSearchBooksFragment.selectedGroup);
            }

            // Only a fresh search (more false) replaces the results: a first page of 20 books
            // followed by a more=true page of 20 leaves 40 items.
            if (!more) {
                addSearchBooksFragment.selectedGroup.getItems().clear();
            }

            if (result != null) {
                addSearchBooksFragment.nextUrl = result.getNextUrl();
                List<BookWrapper> books = result.getBooks();
                if (books != null && books.size() > 0) {
                    for (BookWrapper book : books) {
                        addSearchBooksFragment.selectedGroup.getItems().add(addSearchBooksFragment.toSelectState(book));
                    }
                }
            }

            // The adapter is given the same groups list each time and redrawn in full, because the
            // items were changed in place.
            addSearchBooksFragment.loadMoreAdapter.setGroups(addSearchBooksFragment.groups);
            addSearchBooksFragment.loadMoreAdapter.notifyDataSetChanged();

            // The empty view shows whenever the group ends up with no items, including after a
            // null result or an empty page that follows a cleared group.
            addSearchBooksFragment.setEmptyVisible(addSearchBooksFragment.selectedGroup.getItems().size() == 0);

            if (!more) {
                addSearchBooksFragment.pullToRefreshView.setVisibility(View.VISIBLE);
                addSearchBooksFragment.retryView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSearchBookError(int requestId, int errorCode, String errorMessage) {
        if (requestId == addSearchBooksFragment.requestId) {
            addSearchBooksFragment.requestId = -1;
            addSearchBooksFragment.loadMoreAdapter.hideLoadingMore();
            addSearchBooksFragment.pullToRefreshView.setVisibility(View.GONE);
            addSearchBooksFragment.retryView.setVisibility(View.VISIBLE);
        }
    }

}
