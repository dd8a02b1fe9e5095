/*
 * Applies user-search replies to SearchUserActivity. When userRequested is set, the reply is a
 * next-page load and is appended to users; otherwise it replaces them. In both cases the cursor
 * for the next page is kept, and either the result list or the empty prompt is shown.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;

import java.util.List;

class SearchUserResultCallback extends ResponseCallback {
    SearchUserResultCallback(SearchUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchUserSuccess(int taskId, List<UserWrapper> users, String nextCursor, String[] synonyms) {
        if (activity.requestId == taskId) {
            // Resetting requestId to -1 makes a repeated reply with the same task id fail the
            // check.
            activity.requestId = -1;
            if (!activity.userRequested) {
                activity.users.clear();
            }

            if (users != null) {
                for (UserWrapper wrapper : users) {
                    activity.users.add(wrapper);
                }
            }

            activity.resultAdapter.notifyDataSetChanged();
            activity.pendingUserId = nextCursor;
            activity.userRequested = false;
            activity.historyContainer.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.GONE);
            activity.reloadView.setVisibility(View.GONE);
            // Emptiness is judged on the whole list, so an appended page that adds nothing still
            // shows the earlier results.
            if (activity.users.size() > 0) {
                activity.resultList.setVisibility(View.VISIBLE);
                activity.emptyPrompt.setVisibility(View.GONE);
            } else {
                activity.resultList.setVisibility(View.GONE);
                activity.emptyPrompt.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSearchUserError(int taskId, int errorCode, String message) {
        if (activity.requestId == taskId) {
            activity.requestId = -1;
            // Clearing userRequested lets SearchUserScrollListener request the next page again.
            activity.userRequested = false;
            activity.loadingView.setVisibility(View.GONE);
            activity.reloadView.setVisibility(View.VISIBLE);
        }
    }

    final SearchUserActivity activity;
}
