/*
 * Restores a saved question draft for the dialog. In the background it checks that the draft
 * belongs to the given book and article. If it does, it refills the shared selected-tag set from
 * the draft's invited user ids and returns the question text. On the UI thread the text goes into
 * the input box and the invite button is refreshed.
 */
package com.netease.snailread.view;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.snailread.entity.Question;
import com.netease.snailread.util.PathUtil;

class QuestionLoadTask extends AsyncTask {
    QuestionLoadTask(AskQuestionDialog owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] is the book id and params[1] the article id, both as decimal strings. Anything
        // non-numeric makes parseLong throw.
        return loadAnswer((String) params[0], (String) params[1]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    protected String loadAnswer(String... params) {
        // A null id counts as 0. A draft saved with id 0 therefore matches a missing id.
        long bookId = params[0] != null ? Long.parseLong(params[0]) : 0L;
        long articleId = 0L;
        if (params[1] != null) {
            articleId = Long.parseLong(params[1]);
        }
        Pair pair = PathUtil.getQuestionDraft();
        if (pair != null && pair.second != null) {
            Question question = (Question) pair.second;
            // A draft for another book or article is deleted rather than kept. Only one draft
            // exists at a time.
            if (question.getBookId() == bookId && question.getArticleId() == articleId) {
                AskQuestionDialog.selectedTags.clear();
                // Invited ids are comma-separated. For example, "u1,u2" adds two tags.
                if (!TextUtils.isEmpty(question.getInvitedUserUuids())) {
                    for (String uuid : question.getInvitedUserUuids().split(",")) {
                        AskQuestionDialog.selectedTags.add(uuid);
                    }
                }

                return question.getQuestion();
            } else {
                PathUtil.clearQuestionDraft();
            }
        }

        return null;
    }

    protected void showResult(String result) {
        if (!TextUtils.isEmpty(result) && owner.inputEditText != null) {
            owner.inputEditText.setText(result);
        }

        // Runs even when no draft was found, so the button reflects the current tag set.
        owner.updateInviteButton();
    }

    private final AskQuestionDialog owner;
}
