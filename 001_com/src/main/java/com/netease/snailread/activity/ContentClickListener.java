package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.entity.Comment;
import com.netease.snailread.entity.UserInfo;

/**
 * Tapping a reply row opens the reply dialog against that reply and its author; a guest goes to
 * login first.
 */
class ContentClickListener implements View.OnClickListener {
    final BookCommentDetailActivity.CommentReplyAdapter adapter;
    final Comment comment;
    final UserInfo author;

    ContentClickListener(BookCommentDetailActivity.CommentReplyAdapter adapter, Comment comment, UserInfo author) {
        this.adapter = adapter;
        this.comment = comment;
        this.author = author;
    }

    @Override
    public void onClick(View v) {
        BookCommentDetailActivity activity = (BookCommentDetailActivity) adapter.context;
        if (!UserSession.getInstance().isLoggedIn()) {
            LoginActivity.launchForResult(activity, 0);
            return;
        }
        activity.replyDialog.showReply(comment.getId() + "", activity.getString(R.string.book_detail_comment_reply) + author.getNickName(), true);
    }
}
