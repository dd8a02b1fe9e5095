package com.netease.snailread.activity;

import android.view.View;

/** a tap on the comment bar opens the comment dialog for the dynamic itself, after login */
class DynamicDetailCommentInputClickListener implements View.OnClickListener {

    final DynamicDetailActivity activity;

    DynamicDetailCommentInputClickListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkLogin()) {
            activity.showCommentDialog(0L);
        }
    }
}
