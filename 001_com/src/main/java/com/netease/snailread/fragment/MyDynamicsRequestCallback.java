/*
 * Handles server replies and broadcasts for the dynamics fragment. Each reply is matched against
 * an id the fragment stored: loadMoreRequestId, latestRequestId, newUpdateRequestId,
 * feedRequestId, or an entry in pendingDeletes, pendingLikes or deleteRequestIds. A matched id is
 * reset to -1 or removed, so later duplicates are ignored. Page replies update the list and switch
 * between the empty, failed and list views. Delete, like and comment events patch single rows.
 * Follow and account changes set firstLoad back to true.
 */
package com.netease.snailread.fragment;

import android.support.v4.util.Pair;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.recommend.RecommendHelper;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class MyDynamicsRequestCallback extends ResponseCallback {
    final MyDynamicsFragment fragment;

    MyDynamicsRequestCallback(MyDynamicsFragment f) {
        fragment = f;
    }

    @Override
    public void onGetRecommendFollowed(int requestId, RecommendPage page, boolean more) {
        // A reply whose id matches none of the three stored page request ids is dropped.
        if (fragment.loadMoreRequestId != requestId &&
                fragment.latestRequestId != requestId && fragment.newUpdateRequestId != requestId) {
            return;
        }
        // applyPage is told whether this reply answers the new-updates request.
        boolean newUpdate = (fragment.newUpdateRequestId == requestId);
        fragment.applyPage(page, more, newUpdate);
        // updateCount counts dynamics inserted locally by broadcast 601. Any accepted page resets
        // it to 0, so the next count reply is not reduced by them.
        fragment.updateCount = 0;
        if (fragment.latestRequestId == requestId || fragment.newUpdateRequestId == requestId) {
            // A cached page keeps the request id pending and leaves the spinner running, so the
            // network page with the same id is still accepted later. Only a non-cached page ends
            // the request.
            if (!page.isCache()) {
                if (fragment.latestRequestId == requestId) {
                    fragment.latestRequestId = -1;
                    fragment.firstLoad = false;
                }
                if (fragment.newUpdateRequestId == requestId) {
                    fragment.newUpdateRequestId = -1;
                }
                if (fragment.refreshView != null) {
                    fragment.refreshView.onRefreshComplete();
                }
            }
            fragment.loadFailedView.setVisibility(View.GONE);
            // A null or empty list shows the empty view in place of the list.
            if (fragment.dynamics != null && fragment.dynamics.size() != 0) {
                fragment.emptyView.setVisibility(View.GONE);
                fragment.refreshView.setVisibility(View.VISIBLE);
            } else {
                fragment.emptyView.setVisibility(View.VISIBLE);
                fragment.refreshView.setVisibility(View.GONE);
            }
        }
        // A load-more reply clears only its own id, while the footer is hidden for every accepted
        // reply.
        if (fragment.loadMoreRequestId == requestId) {
            fragment.loadMoreRequestId = -1;
        }
        fragment.adapter.hideLoadingMore();
    }

    @Override
    public void onGetRecommendFollowedError(int requestId, int error, String message) {
        // A failed page append marks the footer as failed. Its retry then calls loadMore again
        // through MyDynamicsLoadMoreListener.
        if (fragment.loadMoreRequestId == requestId) {
            fragment.loadMoreRequestId = -1;
            fragment.adapter.setLoadFailed();
        } else if (fragment.latestRequestId == requestId || fragment.newUpdateRequestId == requestId) {
            if (fragment.latestRequestId == requestId) {
                fragment.latestRequestId = -1;
            }
            if (fragment.newUpdateRequestId == requestId) {
                fragment.newUpdateRequestId = -1;
            }
            if (fragment.refreshView != null) {
                fragment.refreshView.onRefreshComplete();
            }
            // With nothing on screen, the full-page failure view replaces the list. Otherwise the
            // existing rows stay and only a toast reports the error.
            if (fragment.dynamics == null || fragment.dynamics.size() == 0) {
                fragment.loadFailedView.setVisibility(View.VISIBLE);
                fragment.refreshView.setVisibility(View.GONE);
            } else {
                ToastUtils.show(fragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
            }
        }
    }

    @Override
    public void onDeleteRecommend(int requestId) {
        if (fragment.pendingDeletes.containsKey(requestId)) {
            // The recommend id stored in the map, not anything in the reply, decides which row is
            // removed.
            long recommendId = fragment.pendingDeletes.remove(requestId);
            Pair<Integer, RecommendWrapper> info = fragment.findWrapperById(recommendId);
            // The adapter is notified only if the row was found and actually removed from
            // dynamics, which keeps positions in step.
            if (info != null && fragment.dynamics.remove(info.second)) {
                fragment.adapter.notifyItemRemoved(info.first);
            }
            // The cached recommend is deleted through the 102 or 101 helper, depending on
            // isAllDynamics.
            if (fragment.isAllDynamics) {
                RecommendHelper.deleteById102(recommendId);
            } else {
                RecommendHelper.deleteById101(recommendId);
            }
        }
    }

    @Override
    public void onDeleteRecommendError(int requestId, int error, String message) {
        if (fragment.pendingDeletes.containsKey(requestId)) {
            fragment.pendingDeletes.remove(requestId);
            ToastUtils.show(fragment.getContext(), R.string.fragment_my_dynamics_delete_fail);
        }
    }

    @Override
    public void onDoFollowUserSuccess(int requestId, String mutualFollowUuids, List<String> uuids) {
        // The follow entry is removed if present, but the cache clearing below runs for every
        // follow success, matched or not.
        if (fragment.deleteRequestIds.containsKey(requestId)) {
            fragment.deleteRequestIds.remove(requestId);
        }
        if (fragment.isAllDynamics) {
            RecommendHelper.clearType102();
        } else {
            RecommendHelper.clearType101();
        }
        fragment.firstLoad = true;
    }

    @Override
    public void onDoFollowUserError(int requestId, int error, String message) {
        if (fragment.deleteRequestIds.containsKey(requestId)) {
            fragment.deleteRequestIds.remove(requestId);
            // Only error -800 gets its own toast, the beyond-follow-count message. Other follow
            // errors show nothing.
            if (error == -800) {
                ToastUtils.show(fragment.getContext(), R.string.fragment_my_dynamics_beyond_follow_count);
            }
        }
    }

    @Override
    public void onCancelFollowSuccess(int requestId, List<String> uuids) {
        // Unfollow replies are not matched to a request id, so any success clears the cache and
        // sets firstLoad.
        if (fragment.isAllDynamics) {
            RecommendHelper.clearType102();
        } else {
            RecommendHelper.clearType101();
        }
        fragment.firstLoad = true;
    }

    @Override
    public void onGetFollowedRecommendCountSuccess(int requestId, int totalNum) {
        if (fragment.feedRequestId == requestId) {
            fragment.feedRequestId = -1;
            // totalNum is reduced by the locally inserted dynamics and floored at 0. For example,
            // 5 reported with 2 inserted gives 3, and 1 reported with 2 inserted gives 0.
            int count = Math.max(0, totalNum - fragment.updateCount);
            fragment.pendingNewCount = count;
            // During a refresh the new updates load at once; otherwise only a positive count
            // reaches hideUpdateTip.
            if (fragment.refreshing) {
                fragment.loadNewUpdates();
            } else if (count > 0) {
                fragment.hideUpdateTip();
            }
        }
    }

    @Override
    public void onGetFollowedRecommendCountError(int requestId, int error, String message) {
        if (fragment.feedRequestId == requestId) {
            fragment.feedRequestId = -1;
            // No page request follows a failed count, so the spinner is stopped here directly.
            if (fragment.refreshView != null) {
                fragment.refreshView.onRefreshComplete();
            }
            ToastUtils.show(fragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        // Login, registration and logout each set firstLoad and re-evaluate which views are shown.
        fragment.firstLoad = true;
        fragment.updateContentVisibility();
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        fragment.firstLoad = true;
        fragment.updateContentVisibility();
    }

    @Override
    public void onAccountLogoutSuccess(int requestId) {
        fragment.firstLoad = true;
        fragment.updateContentVisibility();
    }

    @Override
    public void onPraiseRecommend(int requestId, long recommendId) {
        // The pending like is cleared if matched, but the row update below runs for any praise
        // reply whose recommend is in the list.
        if (fragment.pendingLikes.containsKey(requestId)) {
            fragment.pendingLikes.remove(requestId);
        }
        Pair<Integer, RecommendWrapper> info = fragment.findWrapperById(recommendId);
        if (info != null) {
            RecommendWrapper rw = info.second;
            // The row is marked liked and its count raised by one locally, without fetching it
            // again.
            rw.setCurrentUserLiked(true);
            rw.getRecommend().addPraiseCount(1);
            fragment.adapter.notifyItemChanged(info.first);
        }
    }

    @Override
    public void onPraisedRecommendError(int requestId, int error, String message) {
        if (fragment.pendingLikes.containsKey(requestId)) {
            fragment.pendingLikes.remove(requestId);
            ToastUtils.show(fragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload == null) {
            return;
        }
        // Type 0 only refreshes visibility. Type 600 carries a recommend id whose row gains one
        // comment. Type 601 carries a wrapper that is inserted at the top.
        switch (payload.getType()) {
            case 0:
                fragment.updateContentVisibility();
                break;
            case 600: {
                // Precondition: for type 600 the payload value is a Long recommend id.
                long recommendId = (Long) payload.getValue();
                Pair<Integer, RecommendWrapper> info = fragment.findWrapperById(recommendId);
                if (info != null && info.second != null) {
                    info.second.addCommentCount(1);
                    fragment.adapter.notifyItemChanged(info.first);
                }
                break;
            }
            case 601:
                // Insertion is skipped while firstLoad is set, before viewReady, or when there is
                // no value.
                if (fragment.firstLoad || !fragment.viewReady || payload.getValue() == null) {
                    break;
                }
                RecommendWrapper src = (RecommendWrapper) payload.getValue();
                if (src == null) {
                    break;
                }
                RecommendWrapper added = src.copy();
                fragment.dynamics.add(0, added);
                fragment.adapter.notifyItemInserted(0);
                fragment.recyclerView.scrollToPosition(0);
                // Each insert is counted so that the next followed-count reply subtracts it.
                fragment.updateCount++;
                break;
        }
    }
}
