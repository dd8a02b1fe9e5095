/*
 * Applies book search responses to SearchResultBookFragment. Only a response whose id equals the
 * fragment's pending request id is used, and the id is then reset to -1 so stray later responses
 * are dropped. The more flag from the response chooses between appending a next page and replacing
 * the list. Next URL and keyword phrases are copied from any non-null result for the load-more
 * listener and the adapter.
 */
package com.netease.snailread.fragment.search;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookSearchResult;
import com.netease.snailread.entity.BookWrapper;

import java.util.List;

class SearchResultBookSearchCallback extends ResponseCallback {
    final SearchResultBookFragment fragment;

    SearchResultBookSearchCallback(SearchResultBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchBook(int requestId, BookSearchResult result, boolean more) {
        if (requestId == fragment.requestId) {
            fragment.pendingLoad = false;
            fragment.requestId = -1;
            if (result != null) {
                // Only a non-null result updates nextUrl. A null result leaves the previous next
                // URL in place.
                fragment.nextUrl = result.getNextUrl();
                fragment.adapter.setKeywords(result.getPhrases());
            }
            fragment.hideLoading();
            fragment.showContent();

            // more selects append for a load-more page. Otherwise the list is replaced.
            if (more) {
                //load more
                if (result != null && result.getBookWrappers() != null && result.getBookWrappers().size() > 0) {
                    fragment.books.addAll(result.getBookWrappers());
                    fragment.loadMoreAdapter.hideLoadingMore();
                } else {
                    //is last page
                    fragment.loadMoreAdapter.showNoMore();
                }
            } else {
                // The books are cleared even for a null result. That case then shows neither books
                // nor the empty view.
                fragment.books.clear();
                if (result != null) {
                    List<BookWrapper> books = result.getBookWrappers();
                    if (books == null || books.size() == 0) {
                        fragment.showEmpty(R.drawable.empty_books, fragment.getEmptyHint());
                    } else {
                        fragment.loadMoreAdapter.hideLoadingMore();
                        fragment.books.addAll(result.getBookWrappers());
                        fragment.loadMoreAdapter.notifyDataSetChanged();
                    }

                }
            }
            fragment.loadMoreAdapter.hideLoadingMore();
        }
    }

    @Override
    public void onSearchBookError(int requestId, int errorCode, String errorMessage) {
        // Errors for other request ids are ignored, the same way onSearchBook ignores them.
        if (requestId == fragment.requestId) {
            fragment.pendingLoad = true;
            fragment.requestId = -1;
            fragment.showError();
            fragment.loadMoreAdapter.hideLoadingMore();
            fragment.hideLoading();
        }
    }
}
