/*
 * Builds comment API calls: add, reply, delete, praise, list, count, replies and detail, for
 * books, book lists, answers and generic resources. The integer type code picks the endpoint in
 * execute and the parsed entity in onSuccess. Factories fill only the fields their type code
 * reads; the rest keep their defaults. Add and reply types are also tied to drafts stored in
 * AppPreferences. On failure the temporary draft is copied into the saved comment draft. On
 * success both drafts for that slot are removed. The slot is 0 for resourceType "Book",
 * CommentDialog.answerType for answer types and 1 otherwise.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.HttpHeader;
import com.netease.http.core.Request;
import com.netease.snailread.entity.CommentList;
import com.netease.snailread.entity.CommentPage;
import com.netease.snailread.entity.CommentPage2;
import com.netease.snailread.entity.CommentWrapper;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.view.CommentDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommentRequest extends RequestBase {
    /**
     * For type 440 this holds the comment id as a string instead of a resource id.
     */
    private String resourceId;
    private long commentId;
    private String url;
    /**
     * Sent as childType for list types 404, 415 and 430, and passed to CommentPage when parsing
     * list responses.
     */
    private int childType = 1;
    private String sortType = "new";
    private long time;
    private String content;
    /**
     * The default "Book" matters for drafts: any add or reply type whose factory leaves it
     * unchanged uses draft slot 0.
     */
    private String resourceType = "Book";
    /**
     * When this is 0, type 406 sends a page size of 60, but type 422 sends 0 unchanged.
     */
    private int replyPageSize;
    private long answerId;
    /**
     * Set to 1 or 0 from a boolean by commentDetail, then sent as childType and passed to
     * CommentWrapper for type 440.
     */
    private int detailChildType;

    public static CommentRequest replyBookComment(long id, String content) {
        CommentRequest request = new CommentRequest(401);
        request.commentId = id;
        request.content = content;
        request.resourceType = "Book";
        return request;
    }

    public static CommentRequest deleteComment(long id) {
        CommentRequest request = new CommentRequest(402);
        request.commentId = id;
        request.resourceType = "Book";
        return request;
    }

    public static CommentRequest listReplies(long id, int replyPageSize) {
        CommentRequest request = new CommentRequest(406);
        request.commentId = id;
        request.resourceType = "Book";
        request.replyPageSize = replyPageSize;
        return request;
    }

    public static CommentRequest addBookListComment(String resourceId, String content) {
        CommentRequest request = new CommentRequest(411);
        request.resourceId = resourceId;
        request.content = content;
        request.resourceType = "BookList";
        return request;
    }

    public static CommentRequest replyBookListComment(long id, String content) {
        CommentRequest request = new CommentRequest(412);
        request.commentId = id;
        request.content = content;
        request.resourceType = "BookList";
        return request;
    }

    public static CommentRequest praiseComment(long id) {
        CommentRequest request = new CommentRequest(414);
        request.commentId = id;
        request.resourceType = "BookList";
        return request;
    }

    public static CommentRequest listBookListComments(String resourceId) {
        CommentRequest request = new CommentRequest(415);
        request.resourceId = resourceId;
        request.resourceType = "BookList";
        return request;
    }

    public static CommentRequest listCommentsByUrl(String url) {
        CommentRequest request = new CommentRequest(416);
        request.url = url;
        request.resourceType = "BookList";
        return request;
    }

    public static CommentRequest countBookListComments(String resourceId) {
        CommentRequest request = new CommentRequest(419);
        request.resourceId = resourceId;
        request.resourceType = "BookList";
        return request;
    }

    /**
     * 获取评论列表
     *
     * @param resourceId 资源id
     * @param type       资源类型
     */
    public static CommentRequest listComments(String resourceId, String type) {
        CommentRequest request = new CommentRequest(430);
        request.resourceId = resourceId;
        request.resourceType = type;
        request.childType = 1;
        request.sortType = "new";
        return request;
    }

    public static CommentRequest commentsByUrl(String url) {
        CommentRequest request = new CommentRequest(439);
        request.url = url;
        return request;
    }

    /**
     * 添加评论
     *
     * @param resourceId 资源id
     * @param type       资源类型
     * @param content    评论内容
     */
    public static CommentRequest addComment(String resourceId, String type, String content) {
        CommentRequest request = new CommentRequest(433);
        request.resourceId = resourceId;
        request.resourceType = type;
        request.content = content;
        return request;
    }

    /**
     * 回复评论
     *
     * @param id      父评论id
     * @param content 评论内容
     * @param type    资源类型
     */
    public static CommentRequest replyComment(long id, String content, String type) {
        CommentRequest request = new CommentRequest(434);
        request.commentId = id;
        request.content = content;
        request.resourceType = type;
        return request;
    }

    /**
     * 评论点赞
     *
     * @param id 评论id
     */
    public static CommentRequest praiseCommentById(long id) {
        CommentRequest request = new CommentRequest(432);
        request.commentId = id;
        return request;
    }

    /**
     * 获取评论总数
     *
     * @param resourceId 资源id
     * @param type       资源类型
     */
    public static CommentRequest countComments(String resourceId, String type) {
        CommentRequest request = new CommentRequest(438);
        request.resourceId = resourceId;
        request.resourceType = type;
        return request;
    }

    public static CommentRequest commentDetail(long commentId, boolean detailChild) {
        CommentRequest request = new CommentRequest(440);
        // The long id becomes a string, e.g. 77 gives "77", and execute sends it as the commentId
        // parameter.
        request.resourceId = commentId + "";
        request.detailChildType = detailChild ? 1 : 0;
        return request;
    }

    public static CommentRequest listAnswerReplies(long commentId, int replyPageSize) {
        CommentRequest request = new CommentRequest(422);
        request.answerId = commentId;
        request.replyPageSize = replyPageSize;
        return request;
    }

    public static CommentRequest addAnswerComment(String resourceId, String content) {
        CommentRequest request = new CommentRequest(423);
        request.resourceId = resourceId;
        request.content = content;
        request.resourceType = "Answer";
        return request;
    }

    public static CommentRequest replyAnswerComment(long id, String content) {
        CommentRequest request = new CommentRequest(424);
        request.commentId = id;
        request.content = content;
        request.resourceType = "Answer";
        return request;
    }

    public static CommentRequest deleteAnswerComment(long id) {
        CommentRequest request = new CommentRequest(425);
        request.commentId = id;
        request.resourceType = "Answer";
        return request;
    }


    @Override
    protected void onFailure(int statusCode, Object result) {
        // Runs both for real failures and for onSuccess payloads that are not JSON objects, so
        // drafts are also kept when the response cannot be parsed.
        switch (getType()) {
            case 400:
            case 401:
            case 411:
            case 412:
            case 433:
            case 434: {
                // draft slot: 0 for books, 1 for everything else
                int type;
                if ("Book".equals(resourceType)) {
                    type = 0;
                } else {
                    type = 1;
                }

                // The temporary draft is copied to the saved draft slot only when it is non-empty.
                // For example, a failed addBookListComment copies slot 1's temporary text into
                // slot 1's saved draft.
                String save = AppPreferences.getTempDraft(type);
                if (!TextUtils.isEmpty(save))
                    AppPreferences.saveCommentDraft(type, save);
            }
            break;
            case 423:
            case 424: {
                // Answer drafts use their own slot, CommentDialog.answerType. They are saved only
                // when resourceType is "Answer", which the answer factories always set.
                if ("Answer".equals(resourceType)) {
                    String save = AppPreferences.getTempDraft(CommentDialog.answerType);
                    if (!TextUtils.isEmpty(save))
                        AppPreferences.saveCommentDraft(CommentDialog.answerType, save);
                }
            }
            break;
        }
        // Draft handling always runs before the base failure handling.
        super.onFailure(statusCode, result);
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 400:
            case 411:
            case 423:
            case 433: {
                // New top-level comments identify their target by resourceId and resourceType.
                // Replies below use the same endpoint but send commentId instead.
                request = ApiRequest.postForm("/comment/add.json");
                request.addQueryParam("resourceId", resourceId);
                request.addQueryParam("resourceType", resourceType);
                List<HttpHeader> params = new ArrayList<>();
                // Empty or null content leaves the form body without a "content" field rather than
                // sending an empty one.
                if (!TextUtils.isEmpty(content))
                    params.add(new HttpHeader("content", content));
                request.setBody(JsonUtils.buildBody(params));
            }
            break;
            case 401:
            case 412:
            case 424:
            case 434: {
                request = ApiRequest.postForm("/comment/add.json");
                request.addQueryParam("commentId", commentId + "");
                List<HttpHeader> params = new ArrayList<>();
                if (!TextUtils.isEmpty(content))
                    params.add(new HttpHeader("content", content));
                request.setBody(JsonUtils.buildBody(params));
            }
            break;
            case 402:
            case 413:
            case 425:
            case 431: {
                // Delete and praise send only commentId. Their success handlers post the raw
                // response and the stored commentId respectively.
                request = ApiRequest.post("/comment/del.json");
                request.addQueryParam("commentId", commentId + "");
            }
            break;
            case 403:
            case 414:
            case 432: {
                request = ApiRequest.post("/comment/praise.json");
                request.addQueryParam("commentId", commentId + "");
            }
            break;
            case 404:
            case 415:
            case 430: {
                // The list query always sends childType and sortType. listComments resets them to
                // 1 and "new", which are also the field defaults.
                request = ApiRequest.get("/comment.json");
                request.addQueryParam("resourceId", resourceId);
                request.addQueryParam("resourceType", resourceType);
                request.addQueryParam("childType", Integer.toString(childType));
                request.addQueryParam("sortType", sortType);
            }
            break;
            case 405:
            case 407:
            case 410:
            case 416:
            case 418:
            case 421:
            case 437:
            case 439: {
                // For these types the caller supplies a full URL, for example a next-page link.
                // onSuccess parses it as a CommentPage or CommentList depending on the code.
                request = ApiRequest.get(url);
            }
            break;
            case 406: {
                request = ApiRequest.get("/comment/replies.json");
                // For example, replyPageSize 0 sends pageSize=60, and 25 sends pageSize=25.
                request.addQueryParam("pageSize", replyPageSize == 0 ? "60" : Integer.toString(replyPageSize));
                request.addQueryParam("commentId", commentId + "");
            }
            break;
            case 408:
            case 419:
            case 438: {
                request = ApiRequest.get("/comment/count.json");
                request.addQueryParam("resourceId", resourceId);
                request.addQueryParam("resourceType", resourceType);
            }
            break;
            case 409:
            case 420:
            case 435: {
                request = ApiRequest.get("/comment.json");
                request.addQueryParam("resourceId", resourceId);
                request.addQueryParam("resourceType", resourceType);
                // The time value is never set by any factory in this class, so these types send
                // the default 0.
                request.addQueryParam("time", time + "");
            }
            break;
            case 417:
            case 436: {
                request = ApiRequest.get("/comment/replies.json");
                request.addQueryParam("pageSize", "60");
                request.addQueryParam("commentId", commentId + "");
            }
            break;
            case 422: {
                request = ApiRequest.get("/comment/replies.json");
                // Answer replies are looked up by answerId instead of commentId, and the page size
                // is sent as stored.
                request.addQueryParam("answerId", String.valueOf(answerId));
                request.addQueryParam("pageSize", String.valueOf(replyPageSize));
            }
            break;
            case 440: {
                request = ApiRequest.get("/comment/detail.json");
                // The comment id kept in resourceId is sent under the name commentId.
                request.addQueryParam("commentId", resourceId);
                request.addQueryParam("childType", detailChildType + "");
            }
            break;
        }

        if (request != null) {
            notifyResult(request);
        } else {
            postStatus(0, null);
            finish();
        }
    }

    @Override
    protected void onSuccess(int statusCode, Object result) {
        super.onSuccess(statusCode, result);
        // The instanceof check also rejects null, so a missing body takes the failure path below.
        if (result != null && result instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) result;
            switch (getType()) {
                case 400:
                case 401:
                case 411:
                case 412:
                case 433:
                case 434: {
                    // The comment is built from the "commentWrapper" object, and optJSONObject
                    // returns null when that key is absent.
                    CommentWrapper comment = new CommentWrapper(jsonObject.optJSONObject("commentWrapper"));
                    postResult(statusCode, comment);

                    int type;
                    if ("Book".equals(resourceType)) {
                        type = 0;
                    } else {
                        type = 1;
                    }
                    // Both the saved and the temporary draft for the slot are removed, so a
                    // successful post leaves no draft to restore.
                    AppPreferences.removeCommentDraft(type);
                    AppPreferences.removeTempDraft(type);
                }
                break;
                case 402:
                case 413:
                case 425:
                case 431: {
                    postResult(statusCode, result);
                }
                break;
                case 403:
                case 414:
                case 432: {
                    // The praise response body is not used; the caller gets back the id it asked
                    // to praise.
                    postResult(statusCode, this.commentId);
                }
                break;
                case 404:
                case 405:
                case 409:
                case 410:
                case 415:
                case 416:
                case 420:
                case 421:
                case 430:
                case 439: {
                    // resourceId is attached as extra so the receiver can tell which resource the
                    // page belongs to. For URL-based types it is null unless a factory set it.
                    CommentPage commentPage = new CommentPage(jsonObject, childType);
                    commentPage.setExtra(resourceId);
                    postResult(statusCode, commentPage);
                }
                break;
                case 406:
                case 407:
                case 417:
                case 418:
                case 436:
                case 437: {
                    CommentList commentList = new CommentList(jsonObject);
                    postResult(statusCode, commentList);
                }
                break;
                case 408:
                case 419:
                case 438: {
                    // optInt returns 0 when "count" is missing or not numeric.
                    int count = jsonObject.optInt("count");
                    postResult(statusCode, count);
                }
                break;
                case 422: {
                    CommentPage2 commentPage = new CommentPage2(jsonObject);
                    postResult(statusCode, commentPage);
                }
                break;
                case 423:
                case 424: {
                    CommentWrapper comment = new CommentWrapper(jsonObject.optJSONObject("commentWrapper"));
                    postResult(statusCode, comment);

                    // Answer comments clear the answer draft slot without checking resourceType,
                    // unlike onFailure.
                    int type = CommentDialog.answerType;
                    AppPreferences.removeCommentDraft(type);
                    AppPreferences.removeTempDraft(type);
                }
                break;
                case 440: {
                    // If the response omits "targetCommentAvailable", the flag is taken as true.
                    boolean firstAvailable = jsonObject.optBoolean("targetCommentAvailable", true);
                    CommentWrapper wrapper = new CommentWrapper(jsonObject.optJSONObject("commentWrapper"), detailChildType);
                    ParamBundle bundle = new ParamBundle(wrapper, firstAvailable);
                    postResult(statusCode, bundle);
                }
                break;
            }

        } else {
            onFailure(statusCode, result);
        }
    }

    protected CommentRequest(int type) {
        super(type);
    }
}
