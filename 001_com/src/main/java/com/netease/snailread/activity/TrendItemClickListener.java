package com.netease.snailread.activity;

import com.netease.snailread.R;
import com.netease.snailread.adapter.ReadTrendAdapter;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.recommend.BaseRecommend;
import com.netease.snailread.entity.recommend.BookReviewRecommend;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

/**
 * The actions of the user page's recommendation rows, as TrendAdapter reports them:
 * 0 the review, 1 the book, 4 / 12 the review's author, 19 a like.
 */
class TrendItemClickListener implements ReadTrendAdapter.OnItemClickListener {
    final UserMainPageActivity activity;

    TrendItemClickListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, int type, Object data) {
        switch (type) {
            case 0:
                if (data instanceof Long) {
                    BookReviewDetailActivity.launch(activity, (Long) data);
                }
                break;
            case 1:
                if (data instanceof String) {
                    BookDetailActivity.launch(activity, (String) data);
                }
                break;
            case 4:
            case 12:
                if (data instanceof String && !data.equals(activity.userUuid)) {
                    UserMainPageActivity.startWithUuid(activity, (String) data, true);
                }
                break;
            case 19:
                if (!NetworkUtil2.isNetworkConnected()) {
                    ToastUtils.show(R.string.network_is_not_available);
                } else if (position > -1 && position < activity.trendList.size()) {
                    BaseRecommend item = activity.trendList.get(position);
                    if (item instanceof BookReviewRecommend) {
                        BookReviewRecommend recommend = (BookReviewRecommend) item;
                        recommend.setLiked(true);
                        // getCommentCount is the like count that the review's row shows.
                        recommend.setCommentCount(recommend.getCommentCount() + 1);
                        activity.trendAdapter.notifyDataSetChanged();
                        DataRepository.getInstance().sendLike("", String.valueOf(recommend.getReviewId()));
                    }
                }
                break;
            default:
                break;
        }
    }
}
