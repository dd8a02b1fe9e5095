/*
 * Handles the choice made in an action menu for one user. Item 1 sends a follow request for that
 * user and records its request id in the fragment's pendingFollows map, which
 * ReadLeaderDataCallback later resolves. Any other position does nothing.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.ActionMenu;

import java.util.ArrayList;
import java.util.List;

class ReadLeaderFollowChoiceListener implements ActionMenu.OnItemClickListener {

    final ReadLeaderFragment fragment;

    final String userId;

    ReadLeaderFollowChoiceListener(ReadLeaderFragment f, String uid) {
        fragment = f;
        userId = uid;
    }

    @Override
    public void onItemClick(int pos) {
        switch (pos) {
            case 1: {
                List<String> items = new ArrayList<>();
                items.add(userId);
                int reqId = DataRepository.getInstance().followUsers(items);
                fragment.pendingFollows.put(reqId, userId);
            }
            break;
        }
    }
}
