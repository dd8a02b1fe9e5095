/*
 * Receives events from the comment reply rows under an answer and forwards them to AnswerAdapter.
 * A click is resolved to a CommentWrapper by group and child position, and its clickType picks the
 * target: 1 opens the commenter, 2 the replied-to user, and any other value the comment link with
 * the commenter's nickname and comment id. A long press opens the adapter's reply dialog. The
 * view-all action passes the answer id and comment count to onCommentItemClick.
 */
package com.netease.snailread.adapter;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.entity.UserInfo;

class AnswerCommentListener implements CommentReplyAdapter.OnReplyClickListener {

    final AnswerAdapter adapter;

    AnswerCommentListener(AnswerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onReplyClick(View v, int groupPosition, int childPosition, int clickType) {
        if (adapter.answerActionListener != null) {
            CommentWrapper wrapper = adapter.getComment(groupPosition, childPosition);
            if (wrapper != null) {
                // Each branch logs its own event before calling the listener, so the event is
                // recorded even if the user lookup yields null.
                if (1 == clickType) { // the commenting user
                    EventTracker.logEvent("", new String[] {});
                    adapter.answerActionListener.onUserClick(v, groupPosition, wrapper.getUser());
                } else if (2 == clickType) { // the replied user
                    EventTracker.logEvent("", new String[] {});
                    adapter.answerActionListener.onUserClick(v, groupPosition, wrapper.getRepliedUser());
                } else {    // the comment itself
                    EventTracker.logEvent("", new String[] {});
                    UserInfo user = wrapper.getUser();
                    // Any clickType other than 1 or 2 reaches this branch, and the commenter is
                    // read without a null check, so a wrapper arriving here needs a user.
                    adapter.answerActionListener.onLinkLongClick(v, groupPosition, user.getNickName(), wrapper.getComment().getId());
                }
            }
        }

    }

    @Override
    public void onReplyLongClick(int groupPosition, int childPosition) {
        // Unlike a click, a long press needs no action listener. The false flag differs from the
        // answer long-press path, which passes true with child position -1.
        CommentWrapper wrapper = adapter.getComment(groupPosition, childPosition);
        if (wrapper != null) {
            adapter.showReplyDialog(groupPosition, childPosition, false);
        }
    }

    @Override
    public void onReplyAllClick(View v, int groupPosition, int type) {
        // The event is logged before the answer lookup, so it is recorded even when no answer
        // exists at that position.
        EventTracker.logEvent("", new String[] {});
        AnswerWrapper wrapper = adapter.getAnswer(groupPosition);
        if (wrapper != null) {
            Answer answer = wrapper.getAnswer();
            long answerId = answer.getAnswerId();
            if (adapter.answerActionListener != null) {
                adapter.answerActionListener.onCommentItemClick(v, groupPosition, answerId, answer.getCommentCount());
            }
        }
    }
}
