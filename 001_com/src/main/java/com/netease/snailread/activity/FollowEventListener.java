package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.R;
import com.netease.snailread.data.ActivityEventListener;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

/**
 * Hears the follow page's list pages and its follow and unfollow answers. The next-page link of a
 * list answer is kept in keyword, which searchData sends for the next page.
 */
class FollowEventListener extends ActivityEventListener {
    final FollowPageActivity activity;

    FollowEventListener(FollowPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetFollowerSuccess(int requestId, String nextUrl, List<UserWrapper> users, int totalCount) {
        if (requestId == activity.pendingRequestId || requestId == activity.pendingSearchId) {
            if (requestId == activity.pendingRequestId) {
                activity.pendingRequestId = -1;
                activity.toggleRetryView(false);
                activity.users.clear();
            } else {
                activity.pendingSearchId = -1;
            }
            activity.keyword = nextUrl;
            if (users != null) {
                activity.users.addAll(users);
            }
            activity.loadingAdapter.notifyDataSetChanged();
            activity.loadingAdapter.hideLoadingMore();
            activity.refreshView.onRefreshComplete();
            if (activity.users.size() == 0) {
                activity.showEmptyView();
            }
        }
    }

    @Override
    public void onGetFollowerError(int requestId, int statusCode, String msg) {
        if (requestId == activity.pendingSearchId) {
            activity.pendingSearchId = -1;
            activity.loadingAdapter.showNoMore();
        } else if (requestId == activity.pendingRequestId) {
            activity.pendingRequestId = -1;
            activity.refreshView.onRefreshComplete();
            activity.toggleRetryView(true);
        }
    }

    @Override
    public void onGetFollowedUserSuccess(int requestId, String nextUrl, List<UserWrapper> users, int totalCount) {
        onGetFollowerSuccess(requestId, nextUrl, users, totalCount);
    }

    @Override
    public void onGetFollowedUserError(int requestId, int statusCode, String msg) {
        onGetFollowerError(requestId, statusCode, msg);
    }

    @Override
    public void onDoFollowUserSuccess(int requestId, String mutualUuids, List<String> followedUuids) {
        activity.requestNames.remove(requestId);
        for (int index = 0; index < activity.users.size(); index++) {
            UserWrapper wrapper = activity.users.get(index);
            String uuid = wrapper.getUser().getUuid();
            if (followedUuids != null && followedUuids.contains(uuid)) {
                // 1 when the other user follows back, else 0
                wrapper.setFollowType(!TextUtils.isEmpty(mutualUuids) && mutualUuids.contains(uuid) ? 1 : 0);
                activity.loadingAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onDoFollowUserError(int requestId, int statusCode, String msg) {
        if (activity.requestNames.remove(requestId) != null && statusCode == -800) {
            ToastUtils.showToast(R.string.fragment_my_dynamics_beyond_follow_count);
        }
    }

    @Override
    public void onCancelFollowSuccess(int requestId, List<String> uuids) {
        activity.requestNames.remove(requestId);
        for (int index = 0; index < activity.users.size(); index++) {
            UserWrapper wrapper = activity.users.get(index);
            if (uuids != null && uuids.contains(wrapper.getUser().getUuid())) {
                wrapper.setFollowType(-1);
                activity.loadingAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onCancelFollowError(int requestId, int statusCode, String msg) {
        if (activity.requestNames.remove(requestId) != null) {
            ToastUtils.showToast(R.string.fragment_leadread_unfollow_error);
        }
    }
}
