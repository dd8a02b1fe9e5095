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
    public void submitQuestion(String questionText, String questionDescription, String peopleIds) {
        if (TextUtils.isEmpty(activity.chapterId) || TextUtils.isEmpty(activity.positionInfo)) {
            activity.addQuestionRequestId = DataRepository.getInstance().requestAddQuestion(questionText,
                    questionDescription, peopleIds);
        } else {
            activity.addQuestionRequestId = DataRepository.getInstance().requestAddQuestionFull(questionText,
                    questionDescription, activity.markText, activity.chapterId, activity.positionInfo,
                    peopleIds);
        }
    }

}
