/*
 * Handles the submit and invite buttons of AskQuestionDialog. Submit validates the input, runs the
 * owner's submitQuestion, and passes the text with the joined selected tags to the reply listener
 * if the network is up. The dialog is then closed. Invite opens InviteActivity for the dialog's
 * book and leaves the dialog open.
 */
package com.netease.snailread.view;

import android.text.TextUtils;
import android.view.View;

import com.netease.snailread.R;
import com.netease.snailread.activity.InviteActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.util.NetworkUtil2;
import com.netease.snailread.util.ToastUtils;

class QuestionDialogClickListener implements View.OnClickListener {
    QuestionDialogClickListener(AskQuestionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                EventTracker.logEvent("", new String[0]);
                String text = owner.inputEditText.getEditableText().toString();
                String subText = text.replaceAll("", "");
                // Input that is empty or only whitespace shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(subText.trim())) {
                    ToastUtils.show(owner.context, R.string.dialog_ask_question_blank);
                    break;
                } else if (text.length() > 100) {
                    ToastUtils.show(owner.context, R.string.dialog_ask_question_word_count);
                    break;
                }
                // submitQuestion runs before the network check, so it happens whether or not the
                // question is actually sent.
                owner.submitQuestion();
                // Offline, the text is kept in the input and only a toast is shown. The dialog
                // still closes below.
                if (!NetworkUtil2.isNetworkConnected()) {
                    ToastUtils.show(owner.context, R.string.comment_commit_failed_by_no_network);
                } else {
                    if (owner.replyListener != null) {
                        owner.replyListener.onSubmit(owner.bookId, text, AskQuestionDialog.joinTags());
                        // Invites are fetched only when a reply listener received the question.
                        AskQuestionDialog.fetchInvites();
                    }

                    // The input is cleared only after an online submit, so an offline attempt
                    // keeps the text.
                    owner.inputEditText.setText("");
                }
                owner.finish();
                break;
            case R.id.btn_invite:
                EventTracker.logEvent("", new String[0]);
                InviteActivity.start(owner.context, owner.bookId);
                break;
        }
    }

    final AskQuestionDialog owner;
}
