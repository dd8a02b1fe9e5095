/*
 * Sends question requests chosen by type code: one JSON POST that adds a question, and GETs that
 * read lists, a detail, invitees or a count. The factories store only the inputs their type needs;
 * two of them share type 2903 and differ only in which optional fields they fill. execute builds
 * the request from those fields, and onSuccess parses the JSON reply into a Question, a
 * QuestionWrapper, a ParamBundle holding a list with paging URLs, or an integer count. Types 2902,
 * 2906 and 2909 take a complete URL taken from an earlier reply, which is how following pages are
 * loaded.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.Request;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.entity.Question;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class QuestionRequest extends RequestBase {

    private String bookId;
    private String articleId;
    /**
     * Full URL used as-is for type 2907.
     */
    private String pageUrl;
    private String markText;
    private String question;
    /**
     * Full URL used as-is for types 2902, 2906 and 2909.
     */
    private String url;
    private String positionInfo;
    /**
     * Sent under the key "invitedUserUuids" when adding a question.
     */
    private String inviteUserUuids;
    private long questionId;
    /**
     * Sent as the "time" query parameter for the count request.
     */
    private long time;
    private int articleOffset;

    public QuestionRequest(int type) {
        super(type);
    }

    public static QuestionRequest forQuestionList(String bookId) {
        QuestionRequest request = new QuestionRequest(2901);
        request.bookId = bookId;
        return request;
    }

    public static QuestionRequest forUrlList(String url) {
        QuestionRequest request = new QuestionRequest(2902);
        request.url = url;
        return request;
    }

    public static QuestionRequest forOffset(String bookId, String articleId, int articleOffset) {
        QuestionRequest request = new QuestionRequest(2905);
        request.bookId = bookId;
        request.articleId = articleId;
        request.articleOffset = articleOffset;
        return request;
    }

    public static QuestionRequest forNextPage(String url) {
        QuestionRequest request = new QuestionRequest(2906);
        request.url = url;
        return request;
    }

    public static QuestionRequest forPageUrl(String url) {
        QuestionRequest request = new QuestionRequest(2907);
        request.pageUrl = url;
        return request;
    }

    public static QuestionRequest forCount(String bookId, String articleId, long time) {
        QuestionRequest request = new QuestionRequest(2910);
        request.bookId = bookId;
        request.articleId = articleId;
        request.time = time;
        return request;
    }

    /**
     * Leaves markText, articleId and positionInfo null, so execute omits them from the JSON body.
     */
    public static QuestionRequest forAddQuestion(String bookId, String question, String inviteUserUuids) {
        QuestionRequest request = new QuestionRequest(2903);
        request.bookId = bookId;
        request.question = question;
        request.inviteUserUuids = inviteUserUuids;
        return request;
    }

    /**
     * Same type as forAddQuestion; every non-empty field is added to the JSON body.
     */
    public static QuestionRequest forAddQuestionFull(String bookId, String question, String markText, String articleId, String positionInfo, String inviteUserUuids) {
        QuestionRequest request = new QuestionRequest(2903);
        request.bookId = bookId;
        request.question = question;
        request.markText = markText;
        request.articleId = articleId;
        request.positionInfo = positionInfo;
        request.inviteUserUuids = inviteUserUuids;
        return request;
    }

    public static QuestionRequest forDetail(long questionId) {
        QuestionRequest request = new QuestionRequest(2904);
        request.questionId = questionId;
        return request;
    }

    public static QuestionRequest forInviteList(String bookId) {
        QuestionRequest request = new QuestionRequest(2908);
        request.bookId = bookId;
        return request;
    }

    public static QuestionRequest forUrlInvites(String url) {
        QuestionRequest request = new QuestionRequest(2909);
        request.url = url;
        return request;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 2908:
                request = ApiRequest.get("/question/invite/list.json");
                request.addQueryParam("bookId", bookId);
                break;
            case 2909:
            // Paging types send the stored URL unchanged, with no extra parameters.
            case 2902:
            case 2906:
                request = ApiRequest.get(url);
                break;
            case 2901:
                request = ApiRequest.get("/question/list.json");
                request.addQueryParam("bookId", bookId);
                break;
            case 2905:
                request = ApiRequest.get("/question/offset.json");
                request.addQueryParam("bookId", bookId);
                request.addQueryParam("articleId", articleId);
                request.addQueryParam("articleOffset", String.valueOf(articleOffset));
                break;
            case 2907:
                request = ApiRequest.get(pageUrl);
                break;
            case 2910:
                request = ApiRequest.get("/question/count.json");
                request.addQueryParam("bookId", bookId);
                request.addQueryParam("articleId", articleId);
                request.addQueryParam("time", Long.toString(time));
                break;
            case 2903:
                request = ApiRequest.postJson("/question/add.json");
                // Only non-empty fields are written, so absent optional fields do not appear in
                // the body.
                org.json.JSONObject params = new org.json.JSONObject();
                try {
                    // bookId and articleId are sent as JSON numbers; a non-numeric value throws
                    // NumberFormatException, the catch absorbs it, and the request goes out
                    // without the body set here.
                    if (!TextUtils.isEmpty(bookId)) {
                        params.put("bookId", Long.parseLong(bookId));
                    }
                    if (!TextUtils.isEmpty(question)) {
                        params.put("question", question);
                    }
                    if (!TextUtils.isEmpty(markText)) {
                        params.put("markText", markText);
                    }
                    if (!TextUtils.isEmpty(articleId)) {
                        params.put("articleId", Long.parseLong(articleId));
                    }
                    if (!TextUtils.isEmpty(positionInfo)) {
                        params.put("positionInfo", positionInfo);
                    }
                    if (!TextUtils.isEmpty(inviteUserUuids)) {
                        params.put("invitedUserUuids", inviteUserUuids);
                    }
                    // The body is set only after all fields are written.
                    request.setBody(params.toString());
                } catch (Exception e) {
                }
                break;
            case 2904:
                request = ApiRequest.get("/question/detail.json");
                request.addQueryParam("questionId", String.valueOf(questionId));
                break;
        }
        // An unknown type leaves request null, so nothing is sent and no result is posted.
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int status, Object result) {
        // A non-JSON reply is reported as failure with code 0; for every other reply the server
        // status is passed through to postResult.
        if (result == null || !(result instanceof org.json.JSONObject)) {
            onFailure(0, null);
        } else {
            org.json.JSONObject json = (org.json.JSONObject) result;
            switch (getType()) {
                case 2903:
                    // The add reply carries the created question under "question".
                    result = new Question(json.optJSONObject("question"));
                    postResult(status, result);
                    break;
                case 2904:
                    QuestionWrapper questionWrapper = new QuestionWrapper(json.optJSONObject("questionWrapper"));
                    result = questionWrapper;
                    postResult(status, result);
                    break;
                case 2901:
                case 2906:
                case 2905:
                case 2907:
                case 2902:
                    // Each list type reads its items from "questionWrappers" and its paging links
                    // from "nextUrl" and "prevUrl".
                    org.json.JSONArray questionWrappers = json.optJSONArray("questionWrappers");
                    List<QuestionWrapper> qwList = new ArrayList<QuestionWrapper>();
                    for (int i = 0; i < questionWrappers.length(); i++) {
                        qwList.add(new QuestionWrapper(questionWrappers.optJSONObject(i)));
                    }
                    String nextUrl = JsonUtils.optString(json, "nextUrl");
                    String preUrl = JsonUtils.optString(json, "prevUrl");
                    ParamBundle bundle;
                    // The plain list (2901) carries a total count and no previous link; the other
                    // list types carry prevUrl and the "prevCount" number instead.
                    if (getType() == 2901) {
                        int total = json.optInt("totalCount");
                        bundle = new ParamBundle(qwList, nextUrl, total);
                    } else {
                        int newCount = json.optInt("prevCount");
                        bundle = new ParamBundle(qwList, nextUrl, preUrl, newCount);
                    }
                    postResult(status, bundle);
                    break;

                case 2908:
                case 2909:
                    // Invite lists read "userWrappers" and carry only a next link for paging.
                    List<UserWrapper> uwList = new ArrayList<UserWrapper>();
                    org.json.JSONArray userWrappers = json.optJSONArray("userWrappers");
                    for (int i = 0; i < userWrappers.length(); i++) {
                        uwList.add(new UserWrapper(userWrappers.optJSONObject(i)));
                    }
                    nextUrl = JsonUtils.optString(json, "nextUrl");
                    bundle = new ParamBundle(uwList, nextUrl);
                    postResult(status, bundle);
                    break;
                case 2910:
                    // optInt gives 0 when "count" is missing.
                    postResult(status, json.optInt("count"));
                    break;
            }
        }
    }

    @Override
    protected void onFailure(int statusCode, Object result) {
        super.onFailure(statusCode, result);
    }
}
