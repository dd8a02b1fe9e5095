package com.netease.snailread.entity.base;

import com.netease.snailread.entity.Answer;
import com.netease.snailread.entity.Question;

import org.json.JSONObject;

/**
 * An action on a question or answer. parseAction uses it for Question resources and for Answer
 * resources without a comment.
 */
public class AnswerAction extends ActionItem {
    private Question question;
    private Answer answer;

    public AnswerAction(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject jo_tmp = jsonObject.optJSONObject("question");
        JSONObject jo_tmp2 = jsonObject.optJSONObject("answer");
        // question and answer stay null when their JSON objects are absent, so callers must check.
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
