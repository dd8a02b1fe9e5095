/*
 * Applies the results of notice-list and check-for-new requests to a NoticeFragment's fields and
 * views. Each handler first compares the incoming request id with the id the fragment stored when
 * it sent the request, so it drops responses the fragment no longer tracks. The fragment's loading
 * flag marks a fresh load. While it is set, a successful page replaces the list instead of
 * extending it, and an error clears the flag instead of marking the load-more footer failed.
 */
package com.netease.snailread.fragment;

import android.view.View;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.TypedPayload;
import com.netease.snailread.entity.base.Notice;

import java.util.List;

class NoticeMessageCallback extends ResponseCallback {

    final NoticeFragment fragment;

    NoticeMessageCallback(NoticeFragment f) {
        fragment = f;
    }

    @Override
    public void onGetMessageListSuccess(int requestId, List<Notice> notices, String after, int unreadCount, boolean lastPage) {
        if (requestId == fragment.listRequestId) {
            fragment.errorView.setVisibility(View.GONE);
            fragment.refreshView.setVisibility(View.VISIBLE);
            fragment.loadingView.setVisibility(View.GONE);
            // A fresh load drops the old notices before the new page is appended; later pages keep
            // them.
            if (fragment.loading) {
                fragment.notices.clear();
            }
            // The tracked id is reset only when more pages remain. After the last page it stays
            // set, so a later callback with the same id still passes the check above.
            if (!lastPage) {
                fragment.listRequestId = -1;
                if (fragment.loading) {
                    fragment.loading = false;
                }
            }
            // A null list still hides the footer and stores the cursor below, but it leaves the
            // adapter's data as it was.
            if (notices != null) {
                fragment.notices.addAll(notices);
                fragment.wrapperAdapter.setData(fragment.notices);
            }
            fragment.wrapperAdapter.hideLoadingMore();
            fragment.after = after;
            if (fragment.notices.size() > 0) {
                fragment.refreshView.setEmptyViewVisible(false);
            } else if (lastPage) {
                // nothing follows: the empty view shows without a loading footer
                fragment.wrapperAdapter.showEmpty();
            }
        }
    }

    @Override
    public void onGetMessageListError(int requestId, int rtnCode, String msg) {
        if (requestId == fragment.listRequestId) {
            fragment.listRequestId = -1;
            // During a fresh load an error only clears loading; otherwise it was a next-page load,
            // so the footer is marked failed. In both cases the error view replaces the list and
            // loaded is cleared.
            if (fragment.loading) {
                fragment.loading = false;
            } else {
                fragment.wrapperAdapter.setLoadFailed();
            }
            fragment.errorView.setVisibility(View.VISIBLE);
            fragment.refreshView.setVisibility(View.GONE);
            fragment.loaded = false;
            fragment.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBroadcastData(int eventType, TypedPayload payload) {

    }

    @Override
    public void onCheckMessageNewSuccess(int reqId) {
        if (fragment.checkNewRequestId == reqId) {
            fragment.checkNewRequestId = -1;
            // Clearing the id before posting means a repeated success for the same request posts
            // nothing more.
            DataRepository.getInstance().postMessage(250, null);
        }
    }

    @Override
    public void onCheckMessageNewError(int reqId, int rtnCode, String msg) {
        if (fragment.checkNewRequestId == reqId) {
            fragment.checkNewRequestId = -1;
        }
    }
}
