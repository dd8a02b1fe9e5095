package com.netease.snailread.activity;

import android.view.View;

/**
 * The follow page's retry view loads the list again.
 */
class RetryClickListener implements View.OnClickListener {
    final FollowPageActivity activity;

    RetryClickListener(FollowPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleRetryView(false);
        activity.requestData();
    }
}
