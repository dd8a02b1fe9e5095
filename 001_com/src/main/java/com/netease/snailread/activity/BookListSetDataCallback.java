/*
 * Receives book list results for the book list set screen and builds its groups in a fixed order:
 * owner lists first, then the collection group. Every callback drops responses whose id differs
 * from activity.requestId and resets that id to -1 before issuing the next request, so one chain
 * step runs at a time. The cached path loads OWNER and then OTHER from the cache. It then fetches
 * OWNER and OTHER from the network, unless the user has changed something and groups already
 * exist. The network results replace the cached groups, and on an error the loading view is hidden
 * and a network toast is shown.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.adapter.base.GroupWrapRecyclerViewBaseAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BLWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

class BookListSetDataCallback extends ResponseCallback {

    final BookListSetActivity activity;

    BookListSetDataCallback(BookListSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBatchGetCachedBookList(int requestId, List<BLWrapper> data, VisibilityScope scope) {
        // A stale response from an earlier request is ignored.
        if (requestId != activity.requestId) return;

        // -1 marks no request in flight until the next step assigns a new id.
        activity.requestId = -1;

        switch (scope) {
            case OWNER:
                // An owner result starts a fresh pass, so the groups and both group references are
                // cleared. The adapter is not notified here, so the cached list redraws only once
                // OTHER arrives.
                activity.groups.clear();
                activity.ownerGroup = null;
                activity.followerGroup = null;
                if (data != null && data.size() > 0) {
                    // In select mode the owner group is titled as the user's own lists, and
                    // otherwise as another user's lists.
                    String title =
                            activity.getString(activity.isSelectMode ? R.string.booklist_manager_mine_booklist :
                                    R.string.booklist_manager_others_booklist);
                    activity.ownerGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(data, title);
                    activity.groups.add(activity.ownerGroup);
                }

                // The next cached request's id replaces requestId, so only its answer will be
                // accepted.
                activity.requestId = DataRepository.getInstance().requestCachedBookListsOfScope(activity.bookUuid,
                        VisibilityScope.OTHER);
                break;
            case OTHER:
                if (data != null && data.size() > 0) {
                    activity.followerGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(data,
                            activity.getString(R.string.booklist_manager_collection_booklist));
                    activity.groups.add(activity.followerGroup);
                }
                activity.adapter.notifyDataSetChanged();

                // The network refresh is skipped only when hasChanged is true and groups exist.
                // For example, hasChanged with two groups stops here, while hasChanged with zero
                // groups still fetches.
                if (activity.hasChanged && activity.groups.size() > 0) {
                    break;
                }
                // The network chain starts again from OWNER, and its owner branch clears the
                // cached groups.
                activity.requestId = DataRepository.getInstance().requestBookListsOfScope(activity.bookUuid,
                        VisibilityScope.OWNER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBatchGetBookListSuccess(int requestId, List<BLWrapper> data, VisibilityScope scope) {
        if (activity.requestId != requestId) return;

        activity.requestId = -1;

        switch (scope) {
            case OWNER:
                activity.groups.clear();
                activity.ownerGroup = null;
                activity.followerGroup = null;
                // Unlike the cached path, the adapter is notified right after clearing, so the old
                // cached rows disappear at once.
                activity.adapter.notifyDataSetChanged();

                if (data != null && data.size() > 0) {
                    String title =
                            activity.getString(activity.isSelectMode ? R.string.booklist_manager_mine_booklist :
                                    R.string.booklist_manager_others_booklist);
                    activity.ownerGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(data, title);
                    activity.groups.add(activity.ownerGroup);
                }

                activity.requestId = DataRepository.getInstance().requestBookListsOfScope(activity.bookUuid,
                        VisibilityScope.OTHER);
                break;
            case OTHER:
                if (data != null && data.size() > 0) {
                    activity.followerGroup = new GroupWrapRecyclerViewBaseAdapter.BookGroup<>(data,
                            activity.getString(R.string.booklist_manager_collection_booklist));
                    activity.groups.add(activity.followerGroup);
                }
                activity.adapter.notifyDataSetChanged();
                // The loading view is hidden only at the end of the network chain.
                activity.setLoadingVisible(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBatchGetBookListError(int requestId, int code, String message) {
        if (activity.requestId != requestId) return;

        activity.requestId = -1;
        activity.setLoadingVisible(false);
        ToastUtils.show(activity, R.string.no_network_connected_prompt);
        // The adapter is refreshed so that whatever groups were built before the error are still
        // shown.
        activity.adapter.notifyDataSetChanged();
    }
}
