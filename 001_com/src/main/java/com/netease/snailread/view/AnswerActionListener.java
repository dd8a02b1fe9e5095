/*
 * Forwards every click on an answer item, whether on the user, the answer or the question, to the
 * owning view's openAnswerList with the same wrapper, so all three open the answer list.
 */
package com.netease.snailread.view;

import com.netease.snailread.adapter.BookDeskDynamicAdapter;
import com.netease.snailread.entity.AnswerWrapper;

class AnswerActionListener implements BookDeskDynamicAdapter.OnDynamicActionListener {
    final BookDeskDynamicView owner;

    AnswerActionListener(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onUserClick(AnswerWrapper wrapper) {
        owner.openAnswerList(wrapper);
    }

    @Override
    public void onAnswerClick(AnswerWrapper wrapper) {
        owner.openAnswerList(wrapper);
    }

    @Override
    public void onQuestionClick(AnswerWrapper wrapper) {
        owner.openAnswerList(wrapper);
    }
}
