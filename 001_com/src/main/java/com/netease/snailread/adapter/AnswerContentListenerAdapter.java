/*
 * Adapts answer content events to AnswerAdapter. A click is reported to answerActionListener as a
 * link click carrying the author's nickname and the answer id. A long press opens the reply dialog
 * for the answer, and a retry starts a download of the URL stored in AppPreferences.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.entity.AnswerItem;
import com.netease.snailread.entity.AnswerWrapper;

class AnswerContentListenerAdapter implements AnswerContentAdapter.OnAnswerClickListener {

    final AnswerAdapter adapter;
    AnswerContentListenerAdapter(AnswerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnswerClick(View v, int position, AnswerWrapper wrapper, AnswerItem item) {
        if (adapter.answerActionListener != null) {
            // The click path checks no wrapper, user or answer for null before reading the
            // nickname and id, so the wrapper passed in must be fully populated.
            adapter.answerActionListener.onLinkClick(v, position, wrapper.getUser().getUserInfo().getNickName(), wrapper.getAnswer().getAnswerId());
        }
    }

    @Override
    public void onAnswerLongClick(View v, int position, AnswerWrapper wrapper, AnswerItem item) {
        if (adapter.answerActionListener != null && wrapper != null) {
            // Passes -1 as the child position and true as the flag, where comment long presses
            // pass a real child position and false.
            adapter.showReplyDialog(position, -1, true);
        }
    }

    @Override
    public void onRetry() {
        adapter.startDownload(AppPreferences.getUpAppUrl());
    }
}
