/*
 * Submits a question from AskQuestionDialog through DataRepository. The returned id is stored in
 * addQuestionRequestId, which QuestionListCallback matches against the response.
 */
package com.netease.snailread.activity;

import android.text.TextUtils;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.AskQuestionDialog;

class QuestionAddDialogListener implements AskQuestionDialog.OnReplyClickListener {

    final QuestionListActivity activity;

    QuestionAddDialogListener(QuestionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void submitQuestion(String bookId, String question, String invitedUserUuids) {
        // If chapterId or positionInfo is empty, the short request is sent without location. Only
        // when both are set does requestAddQuestionFull also send markText, chapterId and
        // positionInfo.
        if (TextUtils.isEmpty(activity.chapterId) || TextUtils.isEmpty(activity.positionInfo)) {
            activity.addQuestionRequestId = DataRepository.getInstance().requestAddQuestion(bookId,
                    question, invitedUserUuids);
        } else {
            activity.addQuestionRequestId = DataRepository.getInstance().requestAddQuestionFull(bookId,
                    question, activity.markText, activity.chapterId, activity.positionInfo,
                    invitedUserUuids);
        }
    }

}
