/*
 * Applies user search responses to SearchResultUserFragment. A response counts only when its id
 * matches the fragment's pending requestId, which is then reset to -1. The fragment's loadingMore
 * flag chooses between appending a page and replacing the list. searchToken takes the response's
 * token for the next page.
 */
package com.netease.snailread.fragment.search;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;

import java.util.List;

class SearchResultUserSearchCallback extends ResponseCallback {
    final SearchResultUserFragment fragment;

    SearchResultUserSearchCallback(SearchResultUserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchUserSuccess(int requestId, List<UserWrapper> users, String searchToken, String[] phrases) {
        if (fragment.requestId != requestId) return;
        // Clears a failure left by an earlier error, so a later initData does not show the error
        // view again.
        fragment.loadFailed = false;
        fragment.requestId = -1;
        fragment.hideLoading();
        fragment.showContent();
        fragment.searchToken = searchToken;
        fragment.adapter.setKeywords(phrases);
        if (fragment.loadingMore) {//加载更多
            if (users != null && users.size() != 0) {
                fragment.users.addAll(users);
                fragment.loadMoreAdapter.notifyDataSetChanged();
                fragment.loadMoreAdapter.hideLoadingMore();
            } else {
                //last page
                fragment.loadMoreAdapter.showNoMore();
            }
        }else{
            // The list is cleared before the empty check, so the empty text never sits over stale
            // users.
            fragment.users.clear();
            if(users == null || users.size() == 0){
                fragment.showEmptyText(R.drawable.empty_users, fragment.getString(R.string.search_user_result_null));
            }else {
                fragment.users.addAll(users);
                fragment.loadMoreAdapter.notifyDataSetChanged();
            }
            fragment.loadMoreAdapter.hideLoadingMore();
        }
        fragment.loadMoreAdapter.hideLoadingMore();
    }

    @Override
    public void onSearchUserError(int requestId, int errorCode, String errorMessage) {
        if (requestId == fragment.requestId) {
            // Recorded so that a later initData call shows the error view after the views are
            // rebuilt.
            fragment.loadFailed = true;
            fragment.requestId = -1;
            fragment.showError();
            fragment.loadMoreAdapter.hideLoadingMore();
        }
    }
}
