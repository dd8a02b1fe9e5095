/*
 * Merges pages of invitable users into InviteActivity.users and passes the result to its load-more
 * adapter. Only the response whose id matches activity.requestId is used, and that id is then
 * reset to -1. When reload is false, the empty or content view is chosen and the list is cleared;
 * when reload is true, the page is appended. In both cases users repeated within the page or
 * already listed are dropped by uuid, and afterwards the loading footer is hidden and the returned
 * target is stored in inviteTarget.
 */
package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.UserWrapper;

import java.util.ArrayList;
import java.util.List;

class InviteDataListener extends ResponseCallback {

    final InviteActivity activity;

    InviteDataListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetQuestionInviteListSucess(int requestId, List<UserWrapper> inviteList, String target, boolean reload) {
        // A stale or unrelated response returns here and leaves requestId, the list and the footer
        // untouched.
        if (requestId != activity.requestId) {
            return;
        }
        activity.requestId = -1;
        if (!reload) {
            // The empty view depends only on this page being null or empty, which is checked
            // before the list is cleared.
            if (inviteList == null || inviteList.size() == 0) {
                activity.showEmptyView(R.drawable.empty_users, activity.getString(R.string.activity_invite_people_list_empty));
            } else {
                activity.showContentPage();
            }
            activity.users.clear();
        }
        if (inviteList != null) {
            List<UserWrapper> arrays = new ArrayList<UserWrapper>();
            if (inviteList.size() != 0) {
                // Keeps an entry only if no later entry has the same uuid, so the last occurrence
                // survives: for uuids a, b, a the kept list is b, a.
                for (int i = 0; i < inviteList.size(); i++) {
                    boolean isExist = false;
                    for (int j = i + 1; j < inviteList.size(); j++) {
                        if (inviteList.get(i).getUser().getUuid().equals(inviteList.get(j).getUser().getUuid())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        arrays.add(inviteList.get(i));
                    }
                }
            }
            // Adds only page users whose uuid is not already in activity.users; when the list is
            // empty, the whole deduplicated page is added at once.
            if (activity.users.size() != 0) {
                for (int i = 0; i < arrays.size(); i++) {
                    boolean isExist = false;
                    for (int j = 0; j < activity.users.size(); j++) {
                        if (arrays.get(i).getUser().getUuid().equals(activity.users.get(j).getUser().getUuid())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        activity.users.add(arrays.get(i));
                    }
                }
            } else {
                activity.users.addAll(arrays);
            }
            // setData receives the whole merged list, not just the new rows.
            activity.loadMoreAdapter.setData(activity.users);
        }
        // The footer is hidden and the target updated even when inviteList is null.
        activity.loadMoreAdapter.hideLoadingMore();
        activity.inviteTarget = target;
    }

    @Override
    public void onGetQuestionInviteListError(int requestId, int errorCode, String errorMessage) {
        super.onGetQuestionInviteListError(requestId, errorCode, errorMessage);
    }
}
