/*
 * Comment input dialog bound to the dynamic detail screen; onBeforeCancel has an empty body, so
 * nothing extra runs before the dialog cancels.
 */
package com.netease.snailread.activity;

import android.content.Context;

import com.netease.snailread.view.CommentDialog;

class DynamicCommentDialog extends CommentDialog {
    final DynamicDetailActivity activity;

    DynamicCommentDialog(DynamicDetailActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onBeforeCancel() {

    }
}
