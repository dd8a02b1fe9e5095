/*
 * Handles the edit box's back key. It closes the owning question dialog first and then runs its
 * submitQuestion step.
 */
package com.netease.snailread.view;

class CommentEditListener implements CommentEditText.BackListener {
    CommentEditListener(AskQuestionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onBack() {
        owner.finish();
        owner.submitQuestion();
    }

    final AskQuestionDialog owner;
}
