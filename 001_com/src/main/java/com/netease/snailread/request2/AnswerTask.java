/*
 * Builds and runs requests for answers to book questions: listing them, paging by URL, counting,
 * publishing and deleting, plus loading and checking a locally stored answer draft. Each static
 * factory picks a type code and fills only the fields that code uses. execute switches on that
 * code to build a Request, or, for the draft codes, posts a result straight away. onSuccess
 * switches on the same code to turn the JSON reply into answer wrappers, a count or an id. Fields
 * that a factory leaves unset keep their Java defaults, so childType is 1 only for the list and
 * from-URL tasks and 0 otherwise.
 */
package com.netease.snailread.request2;

import android.util.Pair;

import com.netease.http.core.Request;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.entity.AnswerWrapper;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AnswerTask extends RequestBase {

    private String bookId;
    private String url;
    private long questionId;
    private long minTime;
    private String sortType;
    private int childType;
    private long answerId;
    private boolean publish;

    private AnswerWrapper answerWrapper;

    public AnswerTask(int type) {
        super(type);
    }

    public static AnswerTask createList(String bookId, long questionId, String sortType) {
        AnswerTask task = new AnswerTask(3001);
        task.bookId = bookId;
        task.questionId = questionId;
        task.sortType = sortType;
        task.childType = 1;
        return task;
    }

    public static AnswerTask createFromUrl(String url) {
        AnswerTask task = new AnswerTask(3002);
        task.url = url;
        task.childType = 1;
        return task;
    }

    public static AnswerTask createPublish(AnswerWrapper wrapper, boolean publish) {
        AnswerTask task = new AnswerTask(3003);
        task.answerWrapper = wrapper;
        task.publish = publish;
        return task;
    }

    public static AnswerTask createDelete(long answerId) {
        AnswerTask task = new AnswerTask(3005);
        task.answerId = answerId;
        return task;
    }

    public static AnswerTask createCount(String bookId, long questionId, long minTime) {
        AnswerTask task = new AnswerTask(3006);
        task.bookId = bookId;
        task.questionId = questionId;
        task.minTime = minTime;
        return task;
    }

    public static AnswerTask createBookAnswers(String bookId, String sortType) {
        AnswerTask task = new AnswerTask(3007);
        task.bookId = bookId;
        task.sortType = sortType;
        return task;
    }

    public static AnswerTask createUrlPage(String url) {
        AnswerTask task = new AnswerTask(3008);
        task.url = url;
        return task;
    }

    public static AnswerTask createLoadDraft() {
        return new AnswerTask(3009);
    }

    public static AnswerTask createDeleteDraft() {
        return new AnswerTask(3010);
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 3001: {
                request = ApiRequest.get("/answer/list.json");
                request.addQueryParam("bookId", bookId);
                request.addQueryParam("questionId", String.valueOf(questionId));
                request.addQueryParam("sortType", sortType);
                request.addQueryParam("childType", String.valueOf(childType));
                break;
            }
            case 3002:
            case 3008: {
                request = ApiRequest.get(url);
                break;
            }
            case 3003: {
                // The draft is saved for every publish task, whether or not publish is true. When
                // publish is false no request is made: a true return from saveAnswerDraft posts a
                // result, a false one posts a status, and request stays null so nothing is sent.
                boolean hasChanges = PathUtil.saveAnswerDraft(answerWrapper);
                if (publish) {
                    request = ApiRequest.postJson("/answer/add.json");
                    // A null wrapper is sent as an empty body.
                    request.setBody(answerWrapper != null ? answerWrapper.toJson().toString() : "");
                } else if (hasChanges) {
                    postResult(0, null);
                } else {
                    postStatus(0, null);
                }
                break;
            }
            case 3005: {
                request = ApiRequest.post("/answer/del.json");
                request.addQueryParam("answerId", String.valueOf(answerId));
                break;
            }
            case 3006: {
                request = ApiRequest.get("/answer/count.json");
                request.addQueryParam("bookId", bookId);
                // The optional filters are sent only when positive, so a task made with questionId
                // 0 and minTime 0 sends bookId alone.
                if (questionId > 0) {
                    request.addQueryParam("questionId", String.valueOf(questionId));
                }
                if (minTime > 0) {
                    request.addQueryParam("minTime", String.valueOf(minTime));
                }
                break;
            }
            case 3007: {
                request = ApiRequest.get("/answer/book/list.json");
                request.addQueryParam("bookId", bookId);
                request.addQueryParam("sortType", sortType);
                break;
            }
            case 3009: {
                // The pair's second element goes first in the ParamBundle. With no stored draft
                // the result is null.
                Pair draft = PathUtil.loadAnswerDraft();
                postResult(0, draft != null ? new ParamBundle(draft.second, draft.first) : null);
                return;
            }
            case 3010: {
                // Posts the boolean from hasAnswerDraft as the result, and no request is built.
                postResult(0, PathUtil.hasAnswerDraft());
                break;
            }
        }
        // Only the network codes get here with a request. The draft codes, and publish tasks with
        // publish false, leave it null.
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    protected void onSuccess(int statusCode, Object data) {
        // Any reply that is not a JSONObject goes to onFailure with status 0.
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) data;
        switch (getType()) {
            case 3001:
            case 3002:
            case 3007:
            case 3008: {
                JSONArray jsonArray = json.optJSONArray("answerWrappers");
                List<AnswerWrapper> answers = new ArrayList<AnswerWrapper>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // childType is passed through, so list and from-URL tasks parse with 1 and
                    // book-list and page tasks parse with 0.
                    AnswerWrapper item = new AnswerWrapper(jsonArray.optJSONObject(i), childType);
                    answers.add(item);
                }
                String nextUrl = JsonUtils.getString(json, "nextUrl");
                int totalCount = json.optInt("totalCount");
                // The result bundles the parsed list, the next-page URL and totalCount, which is 0
                // when the key is absent.
                postResult(statusCode, new ParamBundle(answers, nextUrl, totalCount));
                break;
            }
            case 3003: {
                AnswerWrapper wrapper = new AnswerWrapper(json.optJSONObject("answerWrapper"));
                PathUtil.hasAnswerDraft();
                postResult(statusCode, wrapper);
                break;
            }
            case 3005: {
                // The delete result is the answerId the task was created with, not a value read
                // from the reply.
                postResult(statusCode, answerId);
                break;
            }
            case 3006: {
                // count is 0 if the key is missing from the reply.
                postResult(statusCode, json.optInt("count"));
                break;
            }
        }
    }

    @Override
    protected void onFailure(int statusCode, Object message) {
        super.onFailure(statusCode, message);
    }
}
