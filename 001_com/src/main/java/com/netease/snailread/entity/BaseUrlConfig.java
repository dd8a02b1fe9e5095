/*
 * Holds six base URLs, for book, book list, user, book review, question and answer, read by key
 * from a JSON config object. Plain getters return each one unchanged.
 */
package com.netease.snailread.entity;

import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class BaseUrlConfig {

    private String bookBaseUrl;
    private String bookListBaseUrl;
    private String userBaseUrl;
    private String bookReviewBaseUrl;
    private String questionBaseUrl;
    private String answerBaseUrl;

    /**
     * A null json leaves all six URLs null. Otherwise each field takes whatever
     * JsonUtils.getString returns for the key of the same name, and nothing is validated or
     * combined here.
     */
    public BaseUrlConfig(JSONObject json) {
        if (json != null) {
            bookBaseUrl = JsonUtils.getString(json, "bookBaseUrl");
            bookListBaseUrl = JsonUtils.getString(json, "bookListBaseUrl");
            userBaseUrl = JsonUtils.getString(json, "userBaseUrl");
            bookReviewBaseUrl = JsonUtils.getString(json, "bookReviewBaseUrl");
            questionBaseUrl = JsonUtils.getString(json, "questionBaseUrl");
            answerBaseUrl = JsonUtils.getString(json, "answerBaseUrl");
        }
    }

    public String getBookBaseUrl() {
        return bookBaseUrl;
    }

    public String getBookListBaseUrl() {
        return bookListBaseUrl;
    }

    public String getUserBaseUrl() {
        return userBaseUrl;
    }

    public String getBookReviewBaseUrl() {
        return bookReviewBaseUrl;
    }

    public String getQuestionBaseUrl() {
        return questionBaseUrl;
    }

    public String getAnswerBaseUrl() {
        return answerBaseUrl;
    }
}
