/*
 * Routes server and broadcast replies for ReadTrendFragment's feed of followed recommendations.
 * The fragment keeps one pending id per request kind: loadRequestId for the first page,
 * refreshRequestId, moreRequestId, checkRequestId and likeRequestId. It also keeps maps and sets
 * of ids for deletes, praises and follows. Most handlers act only when the reply id matches, and a
 * matched single id is reset to -1 so a second reply is ignored. Feed replies go to
 * onRecommendLoaded and then set the empty, failed and list views from the fragment's items. Other
 * replies update single rows through findPositionById and item notifications.
 */
package com.netease.snailread.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.RecommendPage;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.recommend.RecommendHelper;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.util.ToastUtils;

import org.json.JSONException;

import java.util.List;

class ReadTrendEventListener extends ResponseCallback {

    final ReadTrendFragment readTrendFragment;
    ReadTrendEventListener(ReadTrendFragment readTrendFragment) {
        this.readTrendFragment = readTrendFragment;
    }

    @Override
    public void onGetRecommendFollowed(int requestId, RecommendPage page, boolean more) {
        // Any of the three feed request kinds is accepted; a reply to any other request is
        // ignored.
        if (readTrendFragment.moreRequestId == requestId
                || readTrendFragment.loadRequestId == requestId
                || readTrendFragment.refreshRequestId == requestId) {

            // Only the initial load is marked as the first page. Refresh and load-more replies
            // pass false, and pendingRefresh is forwarded as the fragment currently holds it.
            boolean firstPage = (readTrendFragment.loadRequestId == requestId);
            readTrendFragment.onRecommendLoaded(page, more, firstPage, readTrendFragment.pendingRefresh);

            // localInsertCount is cleared after every accepted page, so the next count check
            // subtracts only the items inserted locally since this page.
            readTrendFragment.localInsertCount = 0;

            if (readTrendFragment.loadRequestId == requestId || readTrendFragment.refreshRequestId == requestId) {
                if (readTrendFragment.loadRequestId == requestId) {
                    readTrendFragment.loadRequestId = -1;
                    // After the first page succeeds, isFirstPage turns false, which lets broadcast
                    // type 602 insert reviews; a failed first load sets it back to true.
                    readTrendFragment.isFirstPage = false;
                }
                if (readTrendFragment.refreshRequestId == requestId) {
                    readTrendFragment.refreshRequestId = -1;
                }

                readTrendFragment.refreshView.onRefreshComplete();

                readTrendFragment.loadFailedView.setVisibility(View.GONE);

                // Visibility is decided from the items after onRecommendLoaded has run. For
                // example, a load that leaves zero items shows the empty view and hides the list.
                if (readTrendFragment.items == null || readTrendFragment.items.size() == 0) {
                    readTrendFragment.emptyView.setVisibility(View.VISIBLE);
                    readTrendFragment.refreshView.setVisibility(View.GONE);
                } else {
                    readTrendFragment.emptyView.setVisibility(View.GONE);
                    readTrendFragment.refreshView.setVisibility(View.VISIBLE);
                }
            }

            if (readTrendFragment.moreRequestId == requestId) {
                readTrendFragment.moreRequestId = -1;
            }

            // The loading-more footer is hidden for every accepted reply, including the first
            // page.
            readTrendFragment.adapter.hideLoadingMore();
        }
    }

    @Override
    public void onGetRecommendFollowedError(int requestId, int errorCode, String errorMessage) {

        // A failed load-more keeps the current list and puts the footer into its failed state
        // instead of showing the failure views.
        if (readTrendFragment.moreRequestId == requestId) {
            readTrendFragment.moreRequestId = -1;
            readTrendFragment.adapter.setLoadFailed();
        } else if (readTrendFragment.loadRequestId == requestId || readTrendFragment.refreshRequestId == requestId) {
            if (readTrendFragment.loadRequestId == requestId) {
                readTrendFragment.loadRequestId = -1;
                readTrendFragment.isFirstPage = true;
            }

            if (readTrendFragment.refreshRequestId == requestId) {
                readTrendFragment.refreshRequestId = -1;
            }

            if (readTrendFragment.refreshView != null) {
                readTrendFragment.refreshView.onRefreshComplete();
            }

            readTrendFragment.adapter.hideLoadingMore();

            // The failure view replaces the list only when nothing is listed yet; with items
            // already shown, only the toast reports the error.
            if (readTrendFragment.items == null || readTrendFragment.items.size() == 0) {
                readTrendFragment.loadFailedView.setVisibility(View.VISIBLE);
                readTrendFragment.refreshView.setVisibility(View.GONE);
            }

            // The toast text depends on the active network: an available connection gets the
            // unknown-error string, and no connection gets the refresh-error string.
            ConnectivityManager manager = (ConnectivityManager) readTrendFragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                ToastUtils.showToast(readTrendFragment.getContext(), R.string.read_trend_load_error_unknown);
            } else {
                ToastUtils.showToast(readTrendFragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
            }
        }
    }

    @Override
    public void onDeleteRecommend(int requestId) {
        // pendingDeletes maps a delete request id to the recommendation id being deleted; the
        // entry is removed on both success and error.
        if (readTrendFragment.pendingDeletes.containsKey(requestId)) {
            long recommendId = readTrendFragment.pendingDeletes.remove(requestId);
            int position = readTrendFragment.findPositionById(recommendId);
            // The row is removed only if the id is still listed, but the local record is deleted
            // through RecommendHelper even when no row matched.
            if (position > -1 && readTrendFragment.items.remove(position) != null) {
                readTrendFragment.adapter.notifyItemRemoved(position);
            }
            RecommendHelper.deleteById102(recommendId);
        }
    }

    @Override
    public void onDeleteRecommendError(int requestId, int errorCode, String errorMessage) {
        if (readTrendFragment.pendingDeletes.containsKey(requestId)) {
            readTrendFragment.pendingDeletes.remove(requestId);
            ToastUtils.showToast(readTrendFragment.getContext(), R.string.fragment_my_dynamics_delete_fail);
        }
    }

    @Override
    public void onDoFollowUserSuccess(int requestId, String mutualFollowUuids, List<String> followIds) {
        // Follow state is updated for every follow reply, but the success toast shows only for
        // request ids in watchIds.
        readTrendFragment.updateFollowType(followIds, 0);
        if (readTrendFragment.watchIds.contains(requestId)) {
            ToastUtils.showToast(readTrendFragment.getContext(), R.string.activity_dynamic_detail_tip_follow_success);
        }
    }

    @Override
    public void onDoFollowUserError(int requestId, int errorCode, String errorMessage) {
        // Only error code -800 is shown to the user, with
        // R.string.fragment_my_dynamics_beyond_follow_count; other follow errors are silent.
        if (errorCode == -800) {
            ToastUtils.showToast(readTrendFragment.getContext(), R.string.fragment_my_dynamics_beyond_follow_count);
        }
    }

    @Override
    public void onCancelFollowSuccess(int requestId, List<String> followIds) {
        // A cancelled follow passes -1 as the follow type, where a new follow passes 0.
        readTrendFragment.updateFollowType(followIds, -1);
    }

    @Override
    public void onGetFollowedRecommendCountSuccess(int requestId, int count) {
        if (readTrendFragment.checkRequestId == requestId) {
            readTrendFragment.checkRequestId = -1;
            // New items are the server count minus the locally inserted items, floored at zero. A
            // count of 7 with 2 local inserts gives 5, and a count of 3 with 5 local inserts gives
            // 0.
            readTrendFragment.newItemCount = Math.max(0, count - readTrendFragment.localInsertCount);
            // When showNoUpdateTip is set, that tip wins even if new items exist; otherwise the
            // click-to-update tip appears only for a positive count.
            if (readTrendFragment.showNoUpdateTip) {
                readTrendFragment.showNoUpdateTip();
            } else if (readTrendFragment.newItemCount > 0) {
                readTrendFragment.showClickToUpdateTip();
            }
        }
    }

    @Override
    public void onGetFollowedRecommendCountError(int requestId, int errorCode, String errorMessage) {
        if (readTrendFragment.checkRequestId == requestId) {
            readTrendFragment.checkRequestId = -1;
            if (readTrendFragment.refreshView != null) {
                readTrendFragment.refreshView.onRefreshComplete();
            }
            ToastUtils.showToast(readTrendFragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
        }
    }

    @Override
    public void onAccountLoginTokenSuccess(int requestId) {
        // Login, registration and broadcast type 0 all end in resetAndReload; logout does nothing
        // here.
        readTrendFragment.resetAndReload();
    }

    @Override
    public void onAccountRegisterTokenSuccess(int requestId) {
        readTrendFragment.resetAndReload();
    }

    @Override
    public void onAccountLogoutSuccess(int requestId) {}

    @Override
    public void onPraiseRecommend(int requestId, long recommendId) {
        // A tracked request is dropped from trackedIds, and the row for recommendId is redrawn
        // whether or not the request was tracked.
        if (readTrendFragment.trackedIds.containsKey(requestId)) {
            readTrendFragment.trackedIds.remove(requestId);
        }
        int position = readTrendFragment.findPositionById(recommendId);
        if (position > -1) {
            readTrendFragment.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onPraisedRecommendError(int requestId, int errorCode, String errorMessage) {
        // Praise errors are reported only for requests found in trackedIds.
        if (readTrendFragment.trackedIds.containsKey(requestId)) {
            readTrendFragment.trackedIds.remove(requestId);
            ToastUtils.showToast(readTrendFragment.getContext(), R.string.fragment_my_dynamics_refresh_error);
        }
    }

    @Override
    public void onAddLikeSuccess(int requestId, ConsumeReadTimesResult result) {
        if (requestId == readTrendFragment.likeRequestId) {
            // Only the pending like request shows the consume tip taken from the result.
            ToastUtils.showToast(result.getConsumeTip());
        }
    }

    @Override
    public void onBroadcastData(int requestId, TypedPayload payload) {
        if (payload == null) {
            return;
        }

        // Type 0 reloads the whole feed, 600 redraws one row, 602 inserts a review and 603 removes
        // one; any other type is ignored.
        switch (payload.getType()) {
            case 0: {
                readTrendFragment.resetAndReload();
                break;
            }

            case 600: {
                // Type 600 carries the recommendation id as its value and is cast straight to
                // long.
                long recommendId = (long) payload.getValue();
                int adapterPosition = readTrendFragment.findPositionById(recommendId);
                if (adapterPosition > -1) {
                    readTrendFragment.adapter.notifyItemChanged(adapterPosition);
                }
                break;
            }

            case 602: {
                // A review is inserted only after the first page has loaded and while isViewReady
                // is true; otherwise the broadcast is dropped.
                if (readTrendFragment.isFirstPage || !readTrendFragment.isViewReady) {
                    break;
                }
                if (payload.getValue() != null) {
                    BookReviewWrapper wrapper = (BookReviewWrapper) payload.getValue();
                    // A JSONException from addBookReview is printed, and the review is not
                    // inserted.
                    try {
                        readTrendFragment.addBookReview(wrapper);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case 603: {
                // The instanceof check turns a non-Long or null value into a no-op instead of a
                // cast failure.
                if (payload.getValue() instanceof Long) {
                    long id = (Long) payload.getValue();
                    readTrendFragment.removeReviewById(id);
                }
                break;
            }

            default:
                break;
        }
    }
}
