/*
 * Retry handler for the comment load error view.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.R;

class LoadErrorClickListener implements View.OnClickListener {
    final DynamicDetailActivity activity;

    LoadErrorClickListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any of the three error-view parts restores the list and the input bar, then reloads the
        // comments; other ids are ignored.
        switch (v.getId()) {
            case R.id.iv_failed:
            case R.id.tv_failed:
            case R.id.load_error_view:
                activity.commentListView.setVisibility(View.VISIBLE);
                activity.commentInputView.setVisibility(View.VISIBLE);
                activity.loadComments();
                break;
            default:
                break;
        }
    }
}
