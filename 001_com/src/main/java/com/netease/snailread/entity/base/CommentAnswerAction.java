package com.netease.snailread.entity.base;

import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.CommentItem;

import org.json.JSONObject;

/**
 * A comment action that also carries the related question and answer. The question and answer each
 * stay null when the JSON has no matching object.
 */
public class CommentAnswerAction extends CommentItem {

    private Question question;
    private Answer answer;

    /**
     * The superclass parses the comment fields first. This constructor only adds the optional
     * question and answer.
     */
    public CommentAnswerAction(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject jo_tmp = jsonObject.optJSONObject("question");
        JSONObject jo_tmp2 = jsonObject.optJSONObject("answer");
        if (jo_tmp != null) {
            question = new Question(jo_tmp);
        }
        if (jo_tmp2 != null) {
            answer = new Answer(jo_tmp2);
        }
    }

    public Answer getAnswer() {
        return answer;
    }

    public Question getQuestion() {
        return question;
    }
}
