package com.netease.snailread.adapter;

import android.app.Activity;
import android.view.View;

import com.netease.snailread.activity.UserMainPageActivity;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.BookMomentEntity;
import com.netease.snailread.entity.UserInfo;

/**
 * A click on a moment's avatar, name or time opens that reader's page. The clicked view carries
 * the row's adapter position as its tag.
 */
class MomentClickListener implements View.OnClickListener {

    final BookMomentsAdapter.BookMomentsViewHolder holder;

    MomentClickListener(BookMomentsAdapter.BookMomentsViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!(view.getTag() instanceof Integer) || !(holder.adapter.mContext instanceof Activity)) {
            return;
        }
        BookMomentEntity moment = holder.adapter.getItem((Integer) view.getTag());
        if (moment == null || moment.getUserInfo() == null) {
            return;
        }
        UserInfo user = moment.getUserInfo();
        boolean isOther = true;
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUserInfo() != null) {
            isOther = !UserSession.getInstance().getUserInfo().getUuid().equals(user.getUuid());
        }
        UserMainPageActivity.start((Activity) holder.adapter.mContext, user, isOther);
    }
}
