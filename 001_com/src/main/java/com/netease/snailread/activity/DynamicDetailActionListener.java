/*
 * Routes actions from the dynamic card on the detail screen to the activity and DataRepository.
 * Follow, delete, comment and like first pass activity.checkLogin(). Network actions store their
 * request id on the activity so DynamicDetailCallback can match the reply. Opening the author's
 * page needs a non-empty uuid.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.view.dynamics.DynamicActions;
import com.netease.snailread.view.dynamics.DynamicBaseView;

import java.util.ArrayList;
import java.util.List;

class DynamicDetailActionListener implements DynamicBaseView.DynamicActionListener {
    final DynamicDetailActivity activity;

    DynamicDetailActionListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserClick(RecommendWrapper recommendWrapper) {
        if (recommendWrapper != null) {
            String uuid = recommendWrapper.getUser().getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                UserMainPageActivity.startWithUuid(activity, uuid, true);
            }
        }
    }

    @Override
    public void onContentClick(RecommendWrapper recommendWrapper) {

    }

    @Override
    public void onFollowClick(RecommendWrapper recommendWrapper) {
        if (activity.checkLogin() && recommendWrapper != null) {
            String uuid = recommendWrapper.getUser().getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                List<String> ids = new ArrayList<String>();
                ids.add(uuid);
                // -1 means no follow request is in flight. Any pending request is cancelled before
                // the new one starts, so only the newest id is tracked for the result toast.
                if (activity.pendingFollowId != -1) {
                    DataRepository.getInstance().cancelTask(activity.pendingFollowId);
                }
                activity.pendingFollowId = DataRepository.getInstance().requestFollow(ids);
            }
        }
    }

    @Override
    public void onReportClick(RecommendWrapper recommendWrapper) {

    }

    @Override
    public void onDeleteClick(RecommendWrapper recommendWrapper) {
        if (activity.checkLogin() && recommendWrapper != null) {
            activity.confirmDelete(recommendWrapper);
        }
    }

    @Override
    public void onCommentClick(RecommendWrapper recommendWrapper) {
        if (activity.checkLogin()) {
            // Opens the comment dialog with id 0L, the same call ShowCommentClickListener makes.
            activity.showCommentDialog(0L);
        }
    }

    @Override
    public void onLikeChanged(RecommendWrapper recommendWrapper, boolean like) {
        if (activity.checkLogin() && recommendWrapper != null) {
            // DynamicActions.praise returns the request id, which onPraisedRecommendError matches
            // before showing its error toast.
            activity.likeRequestId = DynamicActions.praise(recommendWrapper, like);
        }
    }

    @Override
    public void onItemClick(RecommendWrapper wrapper, int position) {
        DynamicActions.handleItemClick(activity, wrapper, position);
    }
}
