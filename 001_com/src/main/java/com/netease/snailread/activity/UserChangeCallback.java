package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.RecommendWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.recommend.BaseRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.entity.recommend.RecommendFactory;
import com.netease.snailread.entity.RecommendPage;

import java.util.List;

/**
 * The user page's answers: the user's profile (userRequestId), the pages of the user's
 * recommendations (trendRequestId, then nextPageRequestId for each further page; the page's rows
 * show book reviews, TrendAdapter binds no other kind) and the
 * follow / unfollow results (followRequestId). Answers to other requests are ignored.
 */
class UserChangeCallback extends ResponseCallback {
    final UserMainPageActivity activity;

    UserChangeCallback(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserSnsInfo(int tag, UserWrapper userWrapper, com.netease.snailread.entity.AuthorTransferRecord record) {
        if (tag != activity.userRequestId) {
            return;
        }
        activity.userRequestId = -1;
        activity.rlLoading.setVisibility(View.GONE);
        activity.rlReload.setVisibility(View.GONE);
        if (userWrapper == null) {
            return;
        }
        boolean first = activity.userWrapper == null;
        activity.userWrapper = userWrapper;
        activity.followState = userWrapper.getFollowType();
        activity.bindUserWrapper(userWrapper);
        activity.updateFollowButton();
        if (first && activity.userUuid != null) {
            activity.trendRequestId = com.netease.snailread.callback.DataRepository.getInstance()
                    .requestUserRecommends(activity.userUuid);
        }
    }

    @Override
    public void onUserSnsInfoError(int tag, int statusCode, String msg) {
        if (tag != activity.userRequestId) {
            return;
        }
        activity.userRequestId = -1;
        activity.rlLoading.setVisibility(View.GONE);
        if (activity.userWrapper == null) {
            activity.rlReload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetRecommend(int tag, RecommendPage page, boolean more) {
        if (tag != activity.trendRequestId && tag != activity.nextPageRequestId) {
            return;
        }
        if (tag == activity.trendRequestId) {
            activity.trendRequestId = -1;
        } else {
            activity.nextPageRequestId = -1;
        }
        activity.ownerBooks = page;
        if (!more) {
            activity.trendList.clear();
        }
        if (page != null && page.getRecommends() != null) {
            List<RecommendWrapper> wrappers = page.getRecommends();
            for (RecommendWrapper wrapper : wrappers) {
                BaseRecommend item = RecommendFactory.create(wrapper);
                if (item instanceof BookReviewRecommend) {
                    activity.trendList.add(item);
                }
            }
        }
        activity.trendAdapter.notifyDataSetChanged();
        activity.updateEmptyRecommend();
    }

    @Override
    public void onGetRecommendError(int tag, int statusCode, String msg) {
        if (tag == activity.trendRequestId) {
            activity.trendRequestId = -1;
            activity.updateEmptyRecommend();
        } else if (tag == activity.nextPageRequestId) {
            activity.nextPageRequestId = -1;
        }
    }

    @Override
    public void onDoFollowUserSuccess(int tag, String type, List<String> userCodeList) {
        if (tag == activity.followRequestId) {
            activity.followRequestId = -1;
            activity.btnFollow.setClickable(true);
            UserWrapper result = new UserWrapper();
            result.setFollowType(0);
            activity.onFollowResult(result);
        }
    }

    @Override
    public void onDoFollowUserError(int tag, int statusCode, String msg) {
        if (tag == activity.followRequestId) {
            activity.followRequestId = -1;
            activity.btnFollow.setClickable(true);
        }
    }

    @Override
    public void onCancelFollowSuccess(int tag, List<String> userCodeList) {
        if (tag == activity.followRequestId) {
            activity.followRequestId = -1;
            activity.btnFollow.setClickable(true);
            UserWrapper result = new UserWrapper();
            result.setFollowType(-1);
            activity.onFollowResult(result);
        }
    }

    @Override
    public void onCancelFollowError(int tag, int statusCode, String msg) {
        if (tag == activity.followRequestId) {
            activity.followRequestId = -1;
            activity.btnFollow.setClickable(true);
        }
    }
}
