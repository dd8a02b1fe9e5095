package com.netease.snailread.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks before unfollowing the page's user: a title, "unfollow" and "cancel". The content is
 * inflated inside PopupMenu's constructor, so it reads the context, not the activity field.
 */
class FollowMenuPopupWindow extends PopupMenu {
    final UserMainPageActivity activity;

    FollowMenuPopupWindow(UserMainPageActivity activity, Context context, int contentLayoutId, int gravity) {
        super(context, contentLayoutId, gravity);
        this.activity = activity;
    }

    @Override
    protected void onContentInflated(View contentView) {
        contentView.findViewById(R.id.ppw_three_two).setOnClickListener(this);
        contentView.findViewById(R.id.ppw_three_three).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.ppw_three_text_one)).setText(context.getText(R.string.user_popup_title));
        TextView unfollowView = (TextView) contentView.findViewById(R.id.ppw_three_text_two);
        unfollowView.setText(context.getText(R.string.user_popup_unfollow));
        unfollowView.setTextColor(context.getResources().getColor(R.color.user_ppw_unfollow_text));
        ((TextView) contentView.findViewById(R.id.ppw_three_text_three)).setText(context.getText(R.string.user_popup_cancel));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.ppw_three_two && activity.userInfo != null && activity.followRequestId == -1) {
            List<String> uuids = new ArrayList<>();
            uuids.add(activity.userInfo.getUuid());
            activity.followRequestId = DataRepository.getInstance().unfollowUsers(uuids);
            activity.btnFollow.setClickable(false);
        }
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.AnimationPopup;
    }
}
