/*
 * Applies question search responses to SearchResultQuestionFragment. A response is used only when
 * its request id matches the fragment's pending id, which is then reset to -1. The fragment's
 * loaded flag chooses between appending a next page and replacing the list. Errors set pendingLoad
 * and show the error view.
 */
package com.netease.snailread.fragment.search;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.QuestionWrapper;

import java.util.List;

class SearchResultQuestionSearchCallback extends ResponseCallback {
    final SearchResultQuestionFragment fragment;

    SearchResultQuestionSearchCallback(SearchResultQuestionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchQuestion(int requestId, List<QuestionWrapper> result, String nextUrl, String[] phrases) {
        // Responses for older or other requests are ignored. With a pending id of 7, a response
        // carrying id 5 changes nothing.
        if (fragment.requestId != requestId) return;
        fragment.pendingLoad = false;
        fragment.requestId = -1;
        fragment.hideLoading();
        fragment.showContent();
        fragment.nextUrl = nextUrl;
        fragment.adapter.setKeywords(phrases);
        // An empty next page shows the no-more footer instead of adding rows.
        if (fragment.loaded) {//加载更多
            if (result != null && result.size() != 0) {
                fragment.questions.addAll(result);
                fragment.loadMoreAdapter.notifyDataSetChanged();
                fragment.loadMoreAdapter.hideLoadingMore();
            } else {
                //last page
                fragment.loadMoreAdapter.showNoMore();
            }
        }else{
            // For a first page the list is cleared before the check, so an empty result leaves no
            // stale questions behind the empty text.
            fragment.questions.clear();
            if(result == null || result.size() == 0){
                fragment.showEmptyText(R.drawable.empty_users, fragment.getString(R.string.search_question_result_null));
            }else {
                fragment.questions.addAll(result);
                fragment.loadMoreAdapter.notifyDataSetChanged();
            }
            fragment.loadMoreAdapter.hideLoadingMore();
        }
        fragment.loadMoreAdapter.hideLoadingMore();
    }

    @Override
    public void onSearchQuestionError(int requestId, int errorCode, String errorMessage) {
        if (requestId == fragment.requestId) {
            fragment.pendingLoad = true;
            fragment.requestId = -1;
            fragment.showError();
            fragment.loadMoreAdapter.hideLoadingMore();
        }
    }
}
