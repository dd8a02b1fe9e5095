package com.netease.snailread.activity;

import android.content.Intent;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.im.ImManager;

/**
 * The clicks of the user page's top bar and header. Editing the profile and changing the cover
 * are offered only on one's own page.
 */
class UserPageClickListener implements View.OnClickListener {
    final UserMainPageActivity activity;

    UserPageClickListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                activity.finish();
                break;
            case R.id.tv_edit:
            case R.id.urlImageView_user_icon:
                if (activity.isSelf) {
                    activity.openBasicInfo();
                }
                break;
            case R.id.iv_share:
                activity.showShareMenu();
                break;
            case R.id.btn_follow:
                activity.onFollowClick();
                break;
            case R.id.btn_send_message:
                ImManager.startSession(activity, activity.userUuid);
                break;
            case R.id.tv_follow_number:
                if (activity.userUuid != null) {
                    FollowPagerActivity.start(activity, activity.userUuid, true);
                }
                break;
            case R.id.tv_followed_number:
                if (activity.userUuid != null) {
                    FollowPagerActivity.start(activity, activity.userUuid, false);
                }
                break;
            case R.id.rl_recommend:
            case R.id.tv_send_recommend:
                activity.startActivityForResult(new Intent(activity, SendMomentsActivity.class)
                        .putExtra("key_moments_type", 2), UserMainPageActivity.RECOMMEND_BOOK);
                break;
            case R.id.iv_user_background_picture:
                if (activity.isSelf) {
                    activity.showSecondaryMenu();
                }
                break;
            default:
                break;
        }
    }
}
