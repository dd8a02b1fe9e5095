/*
 * Reacts to taps on a dynamic card in the user's dynamics list. Profile, content, comment and item
 * taps navigate; the detail screen opens with its flag true only for the comment tap. Follow,
 * delete and like first require a login and a non-null wrapper. Follow and like then send a
 * request and store its id, keyed to the recommend, in a map on the fragment. The fragment's reply
 * handlers later match and clear that entry.
 */
package com.netease.snailread.fragment;

import android.text.TextUtils;

import com.netease.snailread.activity.DynamicDetailActivity;
import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.view.dynamics.DynamicActionHelper;
import com.netease.snailread.view.dynamics.DynamicBaseView;

import java.util.ArrayList;
import java.util.List;

class MyDynamicsDynamicListener implements DynamicBaseView.DynamicActionListener {
    final MyDynamicsFragment fragment;

    MyDynamicsDynamicListener(MyDynamicsFragment f) {
        fragment = f;
    }

    @Override
    public void onUserClick(RecommendWrapper wrapper) {
        String uuid = wrapper.getUser().getUuid();
        // A missing or empty uuid skips opening the profile page.
        if (!TextUtils.isEmpty(uuid)) {
            UserMainPageActivity.startWithUuid(fragment.getActivity(), uuid, true);
        }
    }

    @Override
    public void onContentClick(RecommendWrapper wrapper) {
        DynamicDetailActivity.start(fragment.getActivity(), wrapper, false);
    }

    @Override
    public void onFollowClick(RecommendWrapper wrapper) {
        if (!fragment.ensureLoggedIn() || wrapper == null) {
            return;
        }
        // the follow callbacks find the request in deleteRequestIds
        List<String> uuids = new ArrayList<>();
        uuids.add(wrapper.getUser().getUuid());
        fragment.deleteRequestIds.put(DataRepository.getInstance().requestFollow(uuids), wrapper.getRecommend().getId());
    }

    @Override
    public void onReportClick(RecommendWrapper wrapper) {
        fragment.showReportDialog();
    }

    @Override
    public void onDeleteClick(RecommendWrapper wrapper) {
        if (!fragment.ensureLoggedIn() || wrapper == null) {
            return;
        }
        // No delete request is sent from here; the wrapper is handed to the fragment's
        // confirmDelete.
        fragment.confirmDelete(wrapper);
    }

    @Override
    public void onCommentClick(RecommendWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        DynamicDetailActivity.start(fragment.getActivity(), wrapper, true);
    }

    @Override
    public void onLikeChanged(RecommendWrapper wrapper, boolean currLiked) {
        if (!fragment.ensureLoggedIn() || wrapper == null) {
            return;
        }
        // currLiked is passed through to the helper, and the helper's returned request id becomes
        // the key in pendingLikes.
        int requestId = DynamicActionHelper.submitLike(wrapper, currLiked);
        fragment.pendingLikes.put(requestId, wrapper.getRecommend().getRecommendId());
    }

    @Override
    public void onItemClick(RecommendWrapper wrapper, int index) {
        // Taps on parts of a card go to the shared helper together with the tapped index.
        DynamicActionHelper.handleItemClick(fragment.getActivity(), wrapper, index);
    }
}
