/*
 * Comment action on an answer. It extends CommentItem, so comment parsing is inherited, and it
 * adds the question and answer objects read from the same JSON.
 */
package com.netease.snailread.entity.base;

import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.CommentItem;

import org.json.JSONObject;

public class CommentAnswerAction extends CommentItem {

    private Question question;
    private Answer answer;

    public CommentAnswerAction(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject questionJson = jsonObject.optJSONObject("question");
        JSONObject answerJson = jsonObject.optJSONObject("answer");
        // Each nested object is built only when it is present, so getQuestion and getAnswer return
        // null otherwise.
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
