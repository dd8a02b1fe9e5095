/*
 * Parses a paged list of question wrappers from the JSON text in the response body field, after
 * ListResponse has read the paging data. The list is created before the success check, so it is
 * empty rather than null on failure.
 */
package com.netease.snailread.entity.response;

import com.netease.snailread.entity.QuestionWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class QuestionWrapperResponse extends ListResponse {

    private ArrayList<QuestionWrapper> questionWrappers;

    public QuestionWrapperResponse(JSONObject json) {
        super(json);
        questionWrappers = new ArrayList<>();
        if (!succeeded || !codeOk) {
            return;
        }
        String body = json.optString("body");
        try {
            JSONObject bodyObj = new JSONObject(body);
            JSONArray jsonArray = bodyObj.optJSONArray("questionWrappers");
            // A missing array and a zero-length one both mark the response empty.
            empty = jsonArray == null || jsonArray.length() == 0;
            if (!empty) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    questionWrappers.add(new QuestionWrapper(jsonArray.optJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<QuestionWrapper> getQuestionWrappers() {
        return questionWrappers;
    }
}
