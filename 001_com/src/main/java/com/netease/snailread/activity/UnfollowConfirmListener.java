package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.ActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The unfollow question of the follow page: its unfollow item (1) sends the unfollow.
 */
class UnfollowConfirmListener implements ActionMenu.OnItemClickListener {
    final FollowPageActivity activity;
    final String targetUuid;

    UnfollowConfirmListener(FollowPageActivity activity, String targetUuid) {
        this.activity = activity;
        this.targetUuid = targetUuid;
    }

    @Override
    public void onItemClick(int pos) {
        if (pos == 1) {
            List<String> uuids = new ArrayList<String>();
            uuids.add(targetUuid);
            int requestId = DataRepository.getInstance().unfollowUsers(uuids);
            activity.requestNames.put(requestId, targetUuid);
        }
    }
}
