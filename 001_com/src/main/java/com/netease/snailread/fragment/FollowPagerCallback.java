/*
 * Applies server replies to the follow list fragment; follower and followed-user replies share one
 * success path and one error path. Each list reply is matched against two request ids, one for a
 * fresh load and one for the next page, and the matched id is set back to -1. Follow and unfollow
 * replies update the follow type of affected rows in place. They also clear the request ids kept
 * in pendingNames and resolvedNames.
 */
package com.netease.snailread.fragment;

import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class FollowPagerCallback extends ResponseCallback {
    final FollowPagerFragment fragment;

    FollowPagerCallback(FollowPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGetFollowerSuccess(int requestId, String nextUrl, List<UserWrapper>
        users, int totalCount) {
        if (requestId == fragment.requestId || requestId == fragment.loadMoreRequestId) {
            fragment.hideLoading();
            fragment.showContent();
            // A fresh load clears the list and hides the retry view before adding the page, while
            // a next-page reply only appends. nextUrl is replaced in both cases.
            if (requestId == fragment.requestId) {
                fragment.requestId = -1;
                fragment.showRetry(false);
                fragment.users.clear();
            } else if (requestId == fragment.loadMoreRequestId) {
                fragment.loadMoreRequestId = -1;
            }
            fragment.nextUrl = nextUrl;
            fragment.users.addAll(users);
            fragment.loadingMoreAdapter.notifyDataSetChanged();
            // The empty text is chosen by asFollower and appears only when the list still holds no
            // users after the page is added.
            if (fragment.users.size() == 0) {
                fragment.showEmptyText(R.drawable.empty_users, fragment.getString(fragment
                    .asFollower
                    ? R.string.activity_follow_page_followee_empty : R.string
                    .activity_follow_page_follower_empty));
            }
            fragment.loadingMoreAdapter.hideLoadingMore();
            if (fragment.pullRefreshView != null) fragment.pullRefreshView.onRefreshComplete();
        }
    }

    @Override
    public void onGetFollowerError(int requestId, int errCode, String errMsg) {
        if (requestId == fragment.requestId || requestId == fragment.loadMoreRequestId) {
            fragment.hideLoading();
            // A failed next page shows the no-more footer. A failed fresh load ends the pull
            // refresh and shows the retry view.
            if (fragment.loadMoreRequestId == requestId) {
                fragment.loadMoreRequestId = -1;
                fragment.loadingMoreAdapter.showNoMore();
            } else if (fragment.requestId == requestId) {
                fragment.requestId = -1;
                if (fragment.pullRefreshView != null) fragment.pullRefreshView.onRefreshComplete();
                fragment.showRetry(true);
            }
        }
    }

    @Override
    public void onGetFollowedUserSuccess(int requestId, String nextUrl, List<UserWrapper>
        users, int totalCount) {
        onGetFollowerSuccess(requestId, nextUrl, users, totalCount);
    }

    @Override
    public void onGetFollowedUserError(int requestId, int errCode, String errMsg) {
        onGetFollowerError(requestId, errCode, errMsg);
    }

    @Override
    public void onDoFollowUserSuccess(int requestId, String mutualFollowUuids, List<String> followedUuids) {
        if (fragment.pendingNames.containsKey(requestId)) {
            fragment.pendingNames.remove(requestId);
        }
        if (fragment.users != null) {
            for (int index = 0; index < fragment.users.size(); index++) {
                UserWrapper wrapper = fragment.users.get(index);
                String userId = wrapper.getUser().getUuid();
                if (followedUuids != null && followedUuids.contains(userId)) {
                    // Each listed user whose uuid is in followedUuids gets follow type 1 if
                    // mutualFollowUuids contains that uuid, and 0 otherwise. An empty mutual
                    // string always gives 0. mutualFollowUuids is a single string searched with
                    // String.contains.
                    wrapper.setFollowType(TextUtils.isEmpty(mutualFollowUuids) ? 0 : mutualFollowUuids
                        .contains(userId) ?
                        1 : 0);
                    fragment.loadingMoreAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onDoFollowUserError(int requestId, int errorCode, String errorMessage) {
        if (fragment.pendingNames.containsKey(requestId)) {
            fragment.pendingNames.remove(requestId);
            // Error -800 shows the fragment_my_dynamics_beyond_follow_count message, and only for
            // a request registered in pendingNames.
            if (errorCode == -800) {
                ToastUtils.showToast(R.string.fragment_my_dynamics_beyond_follow_count);
            }
        }
    }

    @Override
    public void onCancelFollowSuccess(int requestId, List<String> followedUuids) {
        if (fragment.resolvedNames.containsKey(requestId)) {
            fragment.resolvedNames.remove(requestId);
        }
        if (fragment.users != null) {
            for (int index = 0; index < fragment.users.size(); index++) {
                UserWrapper wrapper = fragment.users.get(index);
                String userId = wrapper.getUser().getUuid();
                if (followedUuids != null && followedUuids.contains(userId)) {
                    // A user whose uuid was in followedUuids gets follow type -1, and its row is
                    // redrawn.
                    wrapper.setFollowType(-1);
                    fragment.loadingMoreAdapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onCancelFollowError(int requestId, int errorCode, String errorMessage) {
        // The unfollow failure toast appears only for requests that FollowActionDialogListener
        // registered in resolvedNames.
        if (fragment.resolvedNames.containsKey(requestId)) {
            fragment.resolvedNames.remove(requestId);
            ToastUtils.showToast(R.string.fragment_leadread_unfollow_error);
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload typedPayload) {
        super.onBroadcastData(requestId, typedPayload);
    }
}
