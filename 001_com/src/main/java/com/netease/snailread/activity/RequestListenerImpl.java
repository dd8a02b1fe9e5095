package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.callback.ResponseCallback;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.entity.result.ConsumeReadTimesResult;
import com.netease.snailread.entity.result.UserWrapperPage;
import com.netease.snailread.util.ToastUtils;

import java.util.List;

/**
 * The review detail's answers, each matched by the request id the screen kept: the review itself,
 * its comment count, the users who liked it, a like, adding or removing it from favourites, and
 * following its author.
 */
class RequestListenerImpl extends ResponseCallback {
    final BookReviewDetailActivity activity;

    RequestListenerImpl(BookReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetBookReviewDetailSuccess(int tag, BookReviewWrapper wrapper) {
        if (tag == activity.detailRequestId) {
            activity.detailRequestId = -1;
            if (wrapper == null || wrapper.getReview() == null) {
                activity.showErrorPage();
                return;
            }
            activity.bookReviewWrapper = wrapper;
            activity.loadData();
        }
    }

    @Override
    public void onGetBookReviewDetailError(int tag, int statusCode, String msg) {
        if (tag == activity.detailRequestId) {
            activity.detailRequestId = -1;
            activity.setContentVisible(false);
            activity.showErrorPage();
        }
    }

    @Override
    public void onGetCommentCountSuccess(int tag, int count) {
        if (tag == activity.commentCountRequestId) {
            activity.commentCountRequestId = -1;
            activity.commentCountView.setText(String.valueOf(count));
        }
    }

    @Override
    public void onGetCommentCountError(int tag, int statusCode, String msg) {
        if (tag == activity.commentCountRequestId) {
            activity.commentCountRequestId = -1;
        }
    }

    @Override
    public void onGetLikeUserSuccess(int tag, UserWrapperPage list, boolean isMore) {
        if (tag == activity.likeUsersRequestId) {
            activity.likeUsersRequestId = -1;
            activity.givenUsers.clear();
            if (list != null && list.getUserWrappers() != null) {
                activity.givenUsers.addAll(list.getUserWrappers());
            }
            activity.givenIconAdapter.notifyDataSetChanged();
            activity.givenIconRecycler.setVisibility(activity.givenUsers.isEmpty() ? View.GONE : View.VISIBLE);
            int count = list != null ? list.getTotalCount() : 0;
            activity.likeCountView.setText(String.format(activity.getString(R.string.activity_bookreview_detail_like_count), count));
            if (activity.bookReviewWrapper != null) {
                activity.updateLikeState(activity.bookReviewWrapper.isCurrentUserLiked());
            }
        }
    }

    @Override
    public void onGetLikeUserError(int tag, int statusCode, String msg) {
        if (tag == activity.likeUsersRequestId) {
            activity.likeUsersRequestId = -1;
        }
    }

    @Override
    public void onAddLikeSuccess(int tag, ConsumeReadTimesResult result) {
        if (tag == activity.likeRequestId) {
            activity.likeRequestId = -1;
        }
    }

    @Override
    public void onAddLikeError(int tag, int statusCode, String msg) {
        if (tag == activity.likeRequestId) {
            activity.likeRequestId = -1;
        }
    }

    @Override
    public void onSubscribeBookReviewSuccess(int tag, List<String> books) {
        if (tag == activity.addFavRequestId) {
            activity.addFavRequestId = -1;
            if (activity.bookReviewWrapper != null) {
                activity.bookReviewWrapper.setCurrentUserSubscribed(true);
            }
        }
    }

    @Override
    public void onSubscribeBookReviewError(int tag, int statusCode, String msg) {
        if (tag == activity.addFavRequestId) {
            activity.addFavRequestId = -1;
            activity.addFavIcon.setSelected(activity.isFavorited());
        }
    }

    @Override
    public void onDeleteBookReviewSuccess(int tag, List<Long> ids) {
        if (tag == activity.removeFavRequestId) {
            activity.removeFavRequestId = -1;
            if (activity.bookReviewWrapper != null) {
                activity.bookReviewWrapper.setCurrentUserSubscribed(false);
            }
        } else if (tag == activity.deleteRequestId) {
            activity.deleteRequestId = -1;
        }
    }

    @Override
    public void onDeleteBookReviewError(int tag, int statusCode, String msg) {
        if (tag == activity.removeFavRequestId) {
            activity.removeFavRequestId = -1;
            activity.addFavIcon.setSelected(activity.isFavorited());
        } else if (tag == activity.deleteRequestId) {
            activity.deleteRequestId = -1;
        }
    }

    @Override
    public void onDoFollowUserSuccess(int tag, String type, List<String> userCodeList) {
        if (tag == activity.followRequestId) {
            activity.followRequestId = -1;
            if (activity.authorWrapper != null) {
                activity.authorWrapper.setFollowType(0);
            }
            activity.followLayout.setLayerIndex(1);
            activity.followLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDoFollowUserError(int tag, int statusCode, String msg) {
        if (tag == activity.followRequestId) {
            activity.followRequestId = -1;
            if (statusCode == -800) {
                ToastUtils.showToast(R.string.fragment_my_dynamics_beyond_follow_count);
            }
        }
    }
}
