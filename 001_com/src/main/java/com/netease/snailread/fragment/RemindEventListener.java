/*
 * Applies replies for RemindFragment's action-message list and its new-message check. A list reply
 * counts only when its id equals the fragment's requestId. It shows the list, replaces the items
 * when refreshing or appends them otherwise, hands the items to the adapter and stores the cursor
 * for the next page. A list error shows the loading view in place of the list and sets hasMore to
 * false. A matched new-message check frees checkRequestId and posts message 250.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.base.ActionItem;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;

import java.util.List;

class RemindEventListener extends ResponseCallback {

    final RemindFragment remindFragment;
    RemindEventListener(RemindFragment remindFragment) {
        this.remindFragment = remindFragment;
    }

    @Override
    public void onGetActionMessageListSuccess(int requestId, List<ActionItem> actions, String cursor, int unreadCount,
                                              boolean lastPage) {
        if (requestId == remindFragment.requestId) {
            remindFragment.loadingView.setVisibility(View.GONE);
            remindFragment.listView.setVisibility(View.VISIBLE);
            remindFragment.emptyView.setVisibility(View.GONE);

            // While refreshing, old items are cleared before appending: 10 old items plus a
            // 10-item refresh page leaves 10, not 20.
            if (remindFragment.refreshing) {
                remindFragment.items.clear();
            }

            if (!lastPage) {
                remindFragment.requestId = -1;
                if (remindFragment.refreshing) {
                    remindFragment.refreshing = false;
                }
            }

            if (actions != null) {
                remindFragment.items.addAll(actions);
                // The adapter gets the same items list each time, and the notify below runs even
                // for a null page.
                remindFragment.adapter.setData(remindFragment.items);
            }

            remindFragment.adapter.notifyDataSetChanged();

            remindFragment.nextCursor = cursor;
            // The list's empty state is only ever turned off here; an empty result leaves it as it
            // was.
            if (remindFragment.items.size() > 0) {
                remindFragment.listView.setEmptyViewVisible(false);
            }
        }
    }

    @Override
    public void onGetActionMessageListError(int requestId, int errorCode, String errorMessage) {
        if (requestId == remindFragment.requestId) {
            remindFragment.requestId = -1;
            remindFragment.adapter.hideLoadingMore();

            if (remindFragment.refreshing) {
                remindFragment.refreshing = false;
            }

            remindFragment.loadingView.setVisibility(View.VISIBLE);
            remindFragment.listView.setVisibility(View.GONE);
            remindFragment.hasMore = false;

            remindFragment.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
    }

    @Override
    public void onCheckMessageNewSuccess(int requestId) {
        if (remindFragment.checkRequestId == requestId) {
            remindFragment.checkRequestId = -1;
            DataRepository.getInstance().postMessage(250, null);
        }
    }

    @Override
    public void onCheckMessageNewError(int requestId, int errorCode, String errorMessage) {
        if (remindFragment.checkRequestId == requestId) {
            // A failed check only frees checkRequestId, so a new check can match.
            remindFragment.checkRequestId = -1;
        }
    }
}
