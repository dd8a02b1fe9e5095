/*
 * Retry button handler that calls loadInitial on the notice fragment when clicked.
 */
package com.netease.snailread.fragment;

import android.view.View;

class NoticeRetryClickListener implements View.OnClickListener {
    final NoticeFragment fragment;

    NoticeRetryClickListener(NoticeFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.loadInitial();
    }
}
