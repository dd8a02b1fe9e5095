/*
 * Applies search replies to SearchActivity's lists and views. Book, user and hint replies are
 * accepted only when they match the id of their request (listSearchId, resultId, hintSearchId).
 * They fill bookList, userList, reviewList and questionList, tell hintAdapter which sections have
 * more pages, and call showSearchResults. Each filled list ends with one blank entry appended
 * after the results. Hot words are taken from any task and are shown only while textChanged is set
 * and the static skipHistory is not.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookSearchResult;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.SearchSuggestion;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.response.BookReviewResponse;
import com.netease.snailread.entity.response.BookWrapperResponse;
import com.netease.snailread.entity.response.QuestionWrapperResponse;
import com.netease.snailread.entity.response.UserWrapperResponse;

import java.util.List;

class SearchResultCallback extends ResponseCallback {
    SearchResultCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchBook(int taskId, BookSearchResult searchResult, boolean isWishAddedCallBack) {
        // A null result or a null wrapper list leaves bookList as it was and shows nothing new.
        if (activity.listSearchId == taskId && searchResult != null && searchResult.getBookWrappers() != null) {
            activity.bookList.clear();
            activity.bookList.addAll(searchResult.getBookWrappers());
            // The blank BookWrapper makes the list one longer than the results; for example, 5
            // books give 6 entries.
            activity.bookList.add(new BookWrapper());
            if (activity.hintAdapter != null) {
                // The book section's more flag is set whenever the reply carries a non-empty next
                // url.
                activity.hintAdapter.setShowBookMore(!TextUtils.isEmpty(searchResult.getNextUrl()));
            }
            activity.showSearchResults();
        }
    }

    @Override
    public void onSearchBookError(int taskId, int errorCode, String message) {
        if (activity.listSearchId == taskId) {
            // Clearing the static initialized flag lets SearchScrollListener ask for another page.
            SearchActivity.initialized = false;
            activity.suppressWatcher = true;
            activity.reloadContainer.setVisibility(View.VISIBLE);
            activity.searchList.setVisibility(View.GONE);
            activity.checkLayout.setVisibility(View.GONE);
            activity.showLoading(false);
        }
    }

    @Override
    public void onSearchUserSuccess(int taskId, List<UserWrapper> users, String nextCursor, String[] synonyms) {
        // Only replies for resultId count, and a null list keeps the previous users.
        if (activity.resultId == taskId && users != null) {
            activity.userList.clear();
            activity.userList.addAll(users);
            activity.userList.add(new UserWrapper());
            if (activity.hintAdapter != null) {
                activity.hintAdapter.setShowUserMore(!TextUtils.isEmpty(nextCursor));
            }
            activity.showSearchResults();
        }
    }

    /**
     * User search errors are ignored, so the view keeps whatever it already shows.
     */
    @Override
    public void onSearchUserError(int taskId, int errorCode, String message) {

    }

    @Override
    public void onSearchHotWords(int taskId, List<SearchSuggestion> hotWords) {
        // An empty or null list keeps the previous hot words.
        if (hotWords != null && hotWords.size() > 0) {
            activity.hotWords.clear();
            activity.hotWords.addAll(hotWords);
            if (activity.textChanged && !SearchActivity.skipHistory) {
                activity.showHotWords();
            }
        }
    }

    @Override
    public void onSearchHotWordsError(int taskId, int errorCode, String message) {
        super.onSearchHotWordsError(taskId, errorCode, message);
    }

    @Override
    public void onSearchHints(int taskId, BookWrapperResponse bookResponse, UserWrapperResponse userResponse, BookReviewResponse reviewResponse, QuestionWrapperResponse questionWrapperResponse) {
        if (activity.hintSearchId == taskId) {
            // Setting hintSearchId to 0 makes a repeated reply for the same task fail the check
            // above.
            activity.hintSearchId = 0;
            activity.bookList.clear();
            if (bookResponse != null) {
                // A failed or empty reply still clears the list and takes its more flag from the
                // reply; a null reply clears the list and turns the flag off.
                if (bookResponse.isSucceeded() && !bookResponse.isEmpty()) {
                    activity.bookList.addAll(bookResponse.getBookWrappers());
                }

                // hintAdapter is used here without a null check, so it must exist before hint
                // replies arrive.
                activity.hintAdapter.setShowBookMore(bookResponse.getHasNextPage());
            } else {
                activity.hintAdapter.setShowBookMore(false);
            }

            activity.bookList.add(new BookWrapper());
            activity.userList.clear();
            if (userResponse != null) {
                if (userResponse.isSucceeded() && !userResponse.isEmpty()) {
                    activity.userList.addAll(userResponse.getUserWrappers());
                }

                activity.hintAdapter.setShowUserMore(userResponse.getHasNextPage());
            } else {
                activity.hintAdapter.setShowUserMore(false);
            }

            activity.userList.add(new UserWrapper());
            activity.reviewList.clear();
            if (reviewResponse != null) {
                if (reviewResponse.isSucceeded() && !reviewResponse.isEmpty()) {
                    activity.reviewList.addAll(reviewResponse.getBookReviews());
                }
                activity.hintAdapter.setShowReviewMore(reviewResponse.getHasNextPage());
            } else {
                activity.hintAdapter.setShowReviewMore(false);
            }

            activity.reviewList.add(new BookReview());
            activity.questionList.clear();
            if (questionWrapperResponse != null) {
                if (questionWrapperResponse.isSucceeded() && !questionWrapperResponse.isEmpty()) {
                    activity.questionList.addAll(questionWrapperResponse.getQuestionWrappers());
                }

                activity.hintAdapter.setShowQuestionMore(questionWrapperResponse.getHasNextPage());
            } else {
                activity.hintAdapter.setShowQuestionMore(false);
            }

            activity.questionList.add(new QuestionWrapper());
            // The raw responses, nulls included, are passed to the adapter only after all four
            // lists are rebuilt.
            activity.hintAdapter.setKeywordProviders(bookResponse, reviewResponse, questionWrapperResponse, userResponse);
            activity.showSearchResults();
        }
    }

    final SearchActivity activity;
}
