package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.entity.UserInfo;

/**
 * Opens the main page of the user whose avatar was tapped in a reply row.
 */
class AvatarClickListener implements View.OnClickListener {
    final BookCommentDetailActivity.CommentReplyAdapter adapter;
    final UserInfo author;

    AvatarClickListener(BookCommentDetailActivity.CommentReplyAdapter adapter, UserInfo author) {
        this.adapter = adapter;
        this.author = author;
    }

    @Override
    public void onClick(View v) {
        UserMainPageActivity.start((BookCommentDetailActivity) adapter.context, author, true);
    }
}
