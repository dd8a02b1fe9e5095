/*
 * Action entry for question or answer resources that adds an optional question and answer to the
 * common action fields. Each stays null when its key is missing, so getQuestion can return null;
 * ActionRecentContact.getContent catches the resulting failure.
 */
package com.netease.snailread.entity.base;

import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.Question;

import org.json.JSONObject;

public class AnswerAction extends ActionItem {
    private Question question;
    private Answer answer;

    public AnswerAction(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject questionJson = jsonObject.optJSONObject("question");
        JSONObject answerJson = jsonObject.optJSONObject("answer");
        if (questionJson != null) {
            question = new Question(questionJson);
        }
        if (answerJson != null) {
            answer = new Answer(answerJson);
        }
    }

    public Answer getAnswer() {
        return answer;
    }

    public Question getQuestion() {
        return question;
    }
}
