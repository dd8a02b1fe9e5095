/*
 * Click handler that opens the comment dialog with id 0L once the user passes the login check,
 * matching the card's comment action.
 */
package com.netease.snailread.activity;

import android.view.View;

class ShowCommentClickListener implements View.OnClickListener {
    final DynamicDetailActivity activity;

    ShowCommentClickListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkLogin()) {
            activity.showCommentDialog(0L);
        }
    }
}
