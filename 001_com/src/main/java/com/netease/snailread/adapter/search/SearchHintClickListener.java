/*
 * Handles each tap in the search hint list by switching on the clicked view's ID. Row hints read
 * their target from the view tag and open the matching detail screen: a String book ID or user
 * UUID, or a Long question or review ID. The "more" entries instead ask the hosting SearchActivity
 * to run a search, either in full or in one result tab. The adapter's context serves as the launch
 * context and, when it is a SearchActivity, as the search controller.
 */
package com.netease.snailread.adapter.search;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.activity.AnswerListActivity;
import com.netease.snailread.activity.BookDetailActivity;
import com.netease.snailread.activity.BookReviewDetailActivity;
import com.netease.snailread.activity.SearchActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.UserSession;

class SearchHintClickListener implements View.OnClickListener {

    final SearchHintAdapter adapter;

    SearchHintClickListener(SearchHintAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_book_search_hint: {
                // While all hints are shown, tapping a book hint runs the full search instead of
                // opening one book. It returns before the history is saved or the event is logged.
                if (adapter.showAllHints) {
                    if (adapter.context instanceof SearchActivity) {
                        ((SearchActivity) adapter.context).search();
                    }
                    return;
                }
                String bookId = (String) view.getTag();
                // The query is saved to history before leaving for the detail screen, as it is for
                // user hints.
                if (adapter.context instanceof SearchActivity) {
                    ((SearchActivity) adapter.context).saveSearchHistory();
                }
                BookDetailActivity.launch(adapter.context, bookId);

                try {
                    EventTracker.logEvent("", new String[]{});
                } catch (Exception e) {
                }
                break;
            }
            case R.id.rl_user_search_hint: {
                String uuid = (String) view.getTag();
                if (adapter.context instanceof SearchActivity) {
                    ((SearchActivity) adapter.context).saveSearchHistory();
                }
                // The flag is true only when someone is logged in and the UUIDs differ; when
                // logged out it stays false.
                boolean isOther = false;
                if (UserSession.getInstance().isLoggedIn()) {
                    isOther = !UserSession.getInstance().getUserInfo().getUuid().equals(uuid);
                }
                // The context is cast to Activity without a check, so this branch needs the
                // adapter to have been built with an Activity.
                UserMainPageActivity.startWithUuid((Activity) adapter.context, uuid, isOther);
                try {
                    EventTracker.logEvent("", new String[]{});
                } catch (Exception e) {

                }
                break;
            }
            case R.id.search_book_hint_more: {
                // Only a SearchActivity host can run the search; with any other host the tap
                // neither searches nor logs.
                if (adapter.context instanceof SearchActivity) {
                    ((SearchActivity) adapter.context).search();
                    try {
                        EventTracker.logEvent("", new String[0]);
                    } catch (Exception e) {

                    }
                }
                break;
            }

            case R.id.rl_question_search_hint: {
                try {
                    // Question and review hints carry a Long ID. A tag of another type throws
                    // inside the try, and the tap does nothing.
                    long questionId = (Long) view.getTag();
                    AnswerListActivity.launch(adapter.context, questionId);
                    EventTracker.logEvent("", new String[]{});
                } catch (Exception e) {

                }

                break;
            }
            case R.id.search_question_hint_more: {
                // The tab indices passed to searchInTab are 2 for questions, 1 for book reviews
                // and 3 for users, which matches the page order in SearchResultViewPagerAdapter.
                if (adapter.context instanceof SearchActivity) {
                    ((SearchActivity) adapter.context).searchInTab(2);
                    EventTracker.logEvent("", new String[0]);
                }

                break;
            }
            case R.id.rl_book_review_search_hint: {
                try {
                    long bookReviewId = (Long) view.getTag();
                    BookReviewDetailActivity.launch(adapter.context, bookReviewId);
                    EventTracker.logEvent("", new String[]{});
                } catch (Exception e) {

                }

                break;
            }
            case R.id.search_book_review_hint_more: {
                if (adapter.context instanceof SearchActivity) {
                    ((SearchActivity) adapter.context).searchInTab(1);
                    EventTracker.logEvent("", new String[0]);
                }

                break;
            }
            case R.id.search_user_hint_more: {
                if (adapter.context instanceof SearchActivity) {
                    ((SearchActivity) adapter.context).searchInTab(3);
                }

                try {
                    EventTracker.logEvent("", new String[0]);
                } catch (Exception e) {

                }
                break;
            }
        }

    }
}
