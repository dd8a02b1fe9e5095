/*
 * Maps choices from the comment operation dialog onto AnswerAdapter. Type 0 copies the text at
 * position and subPosition. Type 1 opens the comment dialog when which is 0, or hands the pair to
 * answerActionListener.onCommentAction when which is 1. Type 2 opens the report dialog, and any
 * other type or which value does nothing.
 */
package com.netease.snailread.adapter;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.view.CommentOperateDialog;

class AnswerMenuClickListener implements CommentOperateDialog.OnCommentActionListener {

    final AnswerAdapter adapter;
    AnswerMenuClickListener(AnswerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(int type, int position, int subPosition, int which) {
        if (type == 0) { //复制
            adapter.copyText(position, subPosition);

            EventTracker.logEvent("", new String[] {});
        } else if (1 == type) {
            if (which == 0) {
                adapter.showCommentDialog(position, subPosition);
            } else if (which == 1) {
                if (adapter.answerActionListener != null) {
                    adapter.answerActionListener.onCommentAction(position, subPosition);
                }

                // Logged only for which 1, after the listener call, and it is recorded even when
                // no listener is set.
                EventTracker.logEvent("", new String[] {});
            }
        } else if (2 == type) { //评论举报按钮
            adapter.showReportDialog(position, subPosition);
            EventTracker.logEvent("", new String[] {});
        }
    }
}
