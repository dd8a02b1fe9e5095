package com.netease.snailread.view.dynamics;

import android.view.View;

class UserInfoClickListener implements View.OnClickListener {

    final DynamicUserInfoView userInfoView;

    UserInfoClickListener(DynamicUserInfoView userInfoView) {
        this.userInfoView = userInfoView;
    }

    @Override
    public void onClick(View view) {
        if (userInfoView.actionListener != null) {
            userInfoView.actionListener.onItemClick(userInfoView.wrapper, 0);
        }
    }
}
