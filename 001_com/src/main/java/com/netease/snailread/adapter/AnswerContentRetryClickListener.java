/*
 * Calls onRetry on the AnswerContentAdapter listener of an unsupported-content row when its retry
 * control is clicked, provided a listener is set.
 */
package com.netease.snailread.adapter;

import android.view.View;

class AnswerContentRetryClickListener implements View.OnClickListener {

    final AnswerContentAdapter.NotSupportViewHolder holder;
    AnswerContentRetryClickListener(AnswerContentAdapter.NotSupportViewHolder holder) {
        this.holder =holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onRetry();
        }
    }
}
