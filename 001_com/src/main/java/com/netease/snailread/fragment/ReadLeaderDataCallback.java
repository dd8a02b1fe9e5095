/*
 * Applies server responses to a ReadLeaderFragment: the paged list of hot users, follow and
 * unfollow results, one recommendation card, token events and broadcasts. Paged and recommendation
 * responses are matched against request ids the fragment stores. Follow results are matched
 * through the fragment's pendingFollows map from request id to user id, and the entry is removed
 * when either outcome arrives. The refreshing flag decides whether a page replaces or extends
 * users and whether the pull-to-refresh spinner must be stopped. Login and register token events
 * and type 0 broadcasts reload the data through refreshData(false).
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class ReadLeaderDataCallback extends ResponseCallback {

    final ReadLeaderFragment fragment;

    ReadLeaderDataCallback(ReadLeaderFragment f) {
        fragment = f;
    }

    @Override
    public void onGetHotReadLeadersSuccess(int reqId, List<UserWrapper> users, String nextKey, boolean fromCache) {
        // A cached page clears the list on refresh but leaves hotRequestId and refreshing set. The
        // network page with the same id therefore still matches, replaces the cached rows, and
        // only then ends the refresh.
        if (reqId == fragment.hotRequestId) {
            if (fragment.refreshing) {
                fragment.users.clear();
            }
            if (!fromCache) {
                fragment.hotRequestId = -1;
                if (fragment.refreshing) {
                    fragment.refreshing = false;
                    fragment.refreshLayout.onRefreshComplete();
                }
            }
            if (users != null) {
                for (UserWrapper w : users) {
                    // Only non-null uuids take part in this filter; a user with a null uuid is
                    // always kept.
                    if (fragment.filterEmptyBio && w.getUser().getUuid() != null && w.getUser().getUuid().equals("")) {
                        continue;
                    }
                    fragment.users.add(w);
                }
                fragment.adapter.setData(fragment.users);
            }
            fragment.adapter.hideLoadingMore();
            // The key is stored even when users is null, so the next load-more request uses the
            // latest one.
            fragment.nextPageKey = nextKey;
            // The list is shown only when it has rows; an empty success leaves the current error
            // or list visibility as it was.
            if (fragment.users != null && fragment.users.size() > 0) {
                fragment.errorView.setVisibility(View.GONE);
                fragment.refreshLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGetHotReadLeadersError(int reqId, int rtnCode, String msg) {
        if (reqId == fragment.hotRequestId) {
            fragment.hotRequestId = -1;
            // The footer is marked failed on every matching error, during a refresh as well.
            fragment.adapter.setLoadFailed();
            if (fragment.refreshing) {
                fragment.refreshing = false;
                fragment.refreshLayout.onRefreshComplete();
            }

            // With rows already on screen, the failure is only toasted and the old list stays;
            // with none, the full-page error view replaces the list.
            if (fragment.users != null && fragment.users.size() > 0) {
                fragment.errorView.setVisibility(View.GONE);
                fragment.refreshLayout.setVisibility(View.VISIBLE);
                ToastUtils.show(fragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
            } else {
                fragment.errorView.setVisibility(View.VISIBLE);
                fragment.refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDoFollowUserSuccess(int reqId, String mutualFollowUuids, List<String> uuids) {
        // Only requests registered in pendingFollows are handled. Removing the entry returns the
        // user id and stops a repeated callback from acting twice.
        if (fragment.pendingFollows.containsKey(reqId)) {
            String cachedId = fragment.pendingFollows.remove(reqId);
            boolean followResult = false;
            // The status is 1 when the mutual-follow string contains the user id and 0 otherwise.
            // This is a substring test, so "a1,b2" with id "b2" gives 1.
            if (mutualFollowUuids != null && mutualFollowUuids.contains(cachedId)) {
                followResult = true;
            }

            // Passing false marks a change made by this fragment's own request; broadcast updates
            // pass true.
            fragment.updateFollowStatus(cachedId, followResult ? 1 : 0, false);
        }
    }

    @Override
    public void onDoFollowUserError(int reqId, int rtnCode, String msg) {
        if (fragment.pendingFollows.containsKey(reqId)) {
            String cachedId = fragment.pendingFollows.remove(reqId);
            ToastUtils.show(R.string.fragment_leadread_follow_error);
        }
    }

    @Override
    public void onCancelFollowSuccess(int reqId, List<String> uuids) {
        if (fragment.pendingFollows.containsKey(reqId)) {
            String cachedId = fragment.pendingFollows.remove(reqId);
            // A successful unfollow sets the status to -1.
            fragment.updateFollowStatus(cachedId, -1, false);
        }
    }

    @Override
    public void onCancelFollowError(int reqId, int rtnCode, String msg) {
        if (fragment.pendingFollows.containsKey(reqId)) {
            String cachedId = fragment.pendingFollows.remove(reqId);
            ToastUtils.show(R.string.fragment_leadread_unfollow_error);
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int reqId) {
        fragment.refreshData(false);
    }

    @Override
    public void onAccountRegisterTokenSuccess(int reqId) {
        fragment.refreshData(false);
    }

    @Override
    public void onBroadcastData(int eventType, TypedPayload payload) {
        if (payload != null) {
            int type = payload.getType();
            // A type 401 payload is cast to UserWrapper, and its user's follow status is copied
            // into the list. Type 0 reloads everything, and other types are ignored.
            if (type == 401) {
                UserWrapper userWrapper = (UserWrapper) payload.getData();
                if (userWrapper != null && userWrapper.getUser() != null) {
                    fragment.updateFollowStatus(userWrapper.getUser().getUuid(), userWrapper.getFollowStatus(), true);
                }
            } else if (type == 0) {
                fragment.refreshData(false);
            }
        }
    }

    @Override
    public void onGetRecommend(int reqId, RecommendPage page, boolean more) {
        // Only the first recommendation is bound. A page with none shows the empty placeholder,
        // and a null page leaves both views as they were.
        if (reqId == fragment.recommendRequestId) {
            fragment.recommendRequestId = -1;
            if (page != null) {
                List<RecommendWrapper> recommends = page.getRecommends();
                if (recommends != null && recommends.size() > 0) {
                    RecommendWrapper wrapper = recommends.get(0);
                    fragment.bindRecommend(wrapper);
                    fragment.recommendEmpty.setVisibility(View.GONE);
                    fragment.recommendView.setVisibility(View.VISIBLE);
                } else {
                    fragment.recommendEmpty.setVisibility(View.VISIBLE);
                    fragment.recommendView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onGetRecommendError(int reqId, int rtnCode, String msg) {
        if (reqId == fragment.recommendRequestId) {
            fragment.recommendRequestId = -1;
            fragment.recommendEmpty.setVisibility(View.VISIBLE);
            fragment.recommendView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeletePersonRecommendSuccess(int reqId) {

    }

    @Override
    public void onDeletePersonRecommendError(int reqId, int rtnCode, String msg) {

    }
}
