/*
 * Builds and runs book review calls: search, fetch by URL, save, delete, subscribe, detail, and
 * load or delete the local draft. Each static factory sets only the fields its case reads and
 * picks a type code, and execute switches on that code. Draft cases finish at once through
 * postResult. The other cases build a Request and hand it to notifyResult, and the reply comes
 * back through onSuccess or onFailure, which switch on the same code. Search results are cached
 * per session token and scope: the cache is posted before the network reply and again when the
 * call fails.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.http.core.Request;
import com.netease.snailread.database.BookReviewDBTable;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookReviewWrapper;
import com.netease.snailread.enumeration.VisibilityScope;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.PathUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class BookReviewRequest extends RequestBase {

    private String keyword;
    /**
     * Search filter and cache key for cached review lists; save always sets OWNER, and the other
     * factories leave it null.
     */
    private VisibilityScope scope;
    private BookReviewWrapper wrapper;
    /**
     * Ids for delete or subscribe; onSuccess echoes this same list back as the result, not
     * anything parsed from the reply.
     */
    private List<Long> ids;
    private long reviewId;
    private boolean isAdd;
    private String url;
    /**
     * The force argument of loadDraft and deleteDraft, passed straight to the draft helpers.
     */
    private boolean flag;

    /**
     * The type code chosen here is the only thing execute, onSuccess and onFailure switch on, so
     * each factory must use a code those switches handle.
     */
    protected BookReviewRequest(int requestType) {
        super(requestType);
    }

    public static BookReviewRequest search(String keyword, VisibilityScope scope) {
        BookReviewRequest request = new BookReviewRequest(2801);
        request.keyword = keyword;
        request.scope = scope;
        return request;
    }

    public static BookReviewRequest byUrl(String url) {
        BookReviewRequest request = new BookReviewRequest(2806);
        request.url = url;
        return request;
    }

    /**
     * Scope is fixed to OWNER so the saved review is cached with the owner's own list.
     */
    public static BookReviewRequest save(BookReviewWrapper wrapper, boolean isAdd) {
        BookReviewRequest request = new BookReviewRequest(2802);
        request.wrapper = wrapper;
        request.scope = VisibilityScope.OWNER;
        request.isAdd = isAdd;
        return request;
    }

    public static BookReviewRequest delete(List<Long> ids) {
        BookReviewRequest request = new BookReviewRequest(2803);
        request.ids = ids;
        return request;
    }

    public static BookReviewRequest subscribe(List<Long> ids) {
        BookReviewRequest request = new BookReviewRequest(2804);
        request.ids = ids;
        return request;
    }

    public static BookReviewRequest detail(long id) {
        BookReviewRequest request = new BookReviewRequest(2805);
        request.reviewId = id;
        return request;
    }

    public static BookReviewRequest loadDraft(boolean force) {
        BookReviewRequest request = new BookReviewRequest(2810);
        request.flag = force;
        return request;
    }

    public static BookReviewRequest deleteDraft(boolean force) {
        BookReviewRequest request = new BookReviewRequest(2811);
        request.flag = force;
        return request;
    }

    /**
     * Cases with no Request either post a result themselves or post nothing further.
     */
    @Override
    public void execute() {
        Request netRequest = null;
        switch (getType()) {
            case 2802:
                // The draft is written locally before any network call, so it survives a failed
                // upload.
                boolean exists = PathUtil.saveReviewDraft(wrapper, hasOwnerId());
                // Only additions are sent to the server; a non-add save ends here, posting a
                // result when the draft call returned true and a status otherwise.
                if (isAdd) {
                    netRequest = ApiRequest.postJson("/bookreview/add.json");
                    netRequest.setBody(getContentText());
                } else if (exists) {
                    postResult(0, null);
                } else {
                    postStatus(0, null);
                }
                break;
            case 2801:
                netRequest = ApiRequest.get("/bookreview.json");
                if (!TextUtils.isEmpty(keyword)) {
                }
                // ALL sends no owner parameter; OWNER sends owner=true and any other scope sends
                // owner=false.
                if (scope != VisibilityScope.ALL) {
                    netRequest.addQueryParam("owner", String.valueOf(scope == VisibilityScope.OWNER));
                }
                // Deliver cached reviews first; the network result follows.
                if (UserSession.getInstance().getToken() != null) {
                    // Cached reviews are posted at once, so the caller may get two results: the
                    // cache now and the server page later.
                    List<BookReviewWrapper> list = BookReviewDBTable.getBookReviews(UserSession.getInstance().getToken(), scope);
                    if (list != null) {
                        // Cached lists carry an empty next URL and a total equal to their own
                        // size, e.g. 5 cached reviews give total 5.
                        ParamBundle param = new ParamBundle(list, "", list.size());
                        postResult(0, param);
                    }
                }
                break;
            case 2803:
                netRequest = ApiRequest.post("/bookreview/del.json");
                // A null or empty id list is reported as success at once, and nothing is sent.
                if (ids != null && ids.size() > 0) {
                    netRequest.addQueryParam("bookReviewIds", JsonUtils.listToString(ids));
                } else {
                    postResult(0, null);
                    // Nulling the request keeps the final notifyResult from sending an empty call.
                    netRequest = null;
                }
                break;
            case 2804:
                netRequest = ApiRequest.post("/bookreview/subscribe.json");
                if (ids != null && ids.size() > 0) {
                    netRequest.addQueryParam("bookReviewIds", JsonUtils.listToString(ids));
                } else {
                    postResult(0, null);
                    netRequest = null;
                }
                break;
            case 2811:
                // Posts true when no draft file remains afterwards.
                postResult(0, clearDraft(flag));
                break;
            case 2805:
                netRequest = ApiRequest.get("/bookreview/detail.json");
                netRequest.addQueryParam("bookReviewId", "" + reviewId);
                break;
            case 2810:
                // Pair.second goes first in the bundle and Pair.first second.
                Pair pair = PathUtil.loadReviewDraft(flag);
                ParamBundle bundle = null;
                if (pair != null) {
                    bundle = new ParamBundle(pair.second, pair.first);
                }
                postResult(0, bundle);
                break;
            case 2806:
                netRequest = ApiRequest.get(url);
                break;
        }
        if (netRequest != null) {
            notifyResult(netRequest);
        }
    }

    /**
     * True only for a review that already has a positive server id; a null wrapper or review gives
     * false.
     */
    private boolean hasOwnerId() {
        return wrapper != null && wrapper.getReview() != null && wrapper.getReview().getBookReviewId() > 0;
    }

    private String getContentText() {
        // A null wrapper sends an empty body.
        return wrapper != null ? wrapper.toJson().toString() : "";
    }

    /**
     * For searches, a failed call still delivers the cached list with status 0 and no error
     * status; every other case, or a search with no token or no cached list, posts the failure
     * status.
     */
    @Override
    public void onFailure(int statusCode, Object result) {
        boolean handled = false;
        int reqType = getType();
        switch (reqType) {
            case 2801:
                if (UserSession.getInstance().getToken() != null) {
                    List<BookReviewWrapper> list = BookReviewDBTable.getBookReviews(UserSession.getInstance().getToken(), scope);
                    if (list != null) {
                        ParamBundle bundle = new ParamBundle(list, "", list.size());
                        postResult(0, bundle);
                        handled = true;
                    }
                }
                break;
        }
        if (!handled) {
            postStatus(statusCode, result);
        }
    }

    /**
     * A null or non-JSON reply is reported as status 0 with no result.
     */
    @Override
    public void onSuccess(int statusCode, Object result) {
        if (result != null && result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;
            final int reqType = getType();
            switch (reqType) {
                case 2801:
                case 2806:
                    List<BookReviewWrapper> list = null;
                    String nextUrl = null;
                    int totalCount = 0;
                    JSONArray ja = json.optJSONArray("bookReviews");
                    // A missing or empty bookReviews array leaves the list null, and the null list
                    // is what gets posted and cached.
                    if (ja != null && ja.length() > 0) {
                        list = new LinkedList<>();
                        int size = ja.length();
                        for (int i = 0; i < size; i++) {
                            BookReviewWrapper wrapper = new BookReviewWrapper(null);
                            wrapper.setReview(new BookReview(ja.optJSONObject(i)));
                            list.add(wrapper);
                        }
                    }
                    nextUrl = JsonUtils.optString(json, "nextUrl");
                    totalCount = json.optInt("totalCount");
                    ParamBundle page = new ParamBundle(list, nextUrl, totalCount);
                    // The page is posted before it is written to the cache, so callers see it even
                    // if caching is slow.
                    postResult(statusCode, page);
                    if (UserSession.getInstance().getToken() != null) {
                        BookReviewDBTable.addBookReviews(list, UserSession.getInstance().getToken(), scope);
                    }
                    break;
                case 2802:
                    JSONObject reviewJson = json.optJSONObject("bookReviewWrapper");
                    if (reviewJson != null) {
                        BookReviewWrapper bookReview = new BookReviewWrapper(reviewJson);
                        // The saved review is stored in the owner's cached list under the current
                        // token.
                        BookReviewDBTable.addBookReview(bookReview, UserSession.getInstance().getToken(), VisibilityScope.OWNER);
                        String tip = JsonUtils.optString(json, "tip");
                        // The draft kind to clear comes from whether the sent wrapper already had
                        // a server id.
                        clearDraft(hasOwnerId());
                        postResult(statusCode, new ParamBundle(bookReview, tip));
                    } else {
                        postStatus(statusCode, null);
                    }
                    break;
                case 2803:
                    // The reply body is not read; success is reported with the ids that were sent.
                    postResult(0, ids);
                    break;
                case 2804:
                    postResult(0, ids);
                    break;
                case 2805:
                    // A reply without bookReviewWrapper is treated as a failure status.
                    reviewJson = json.optJSONObject("bookReviewWrapper");
                    if (reviewJson != null) {
                        postResult(statusCode, new BookReviewWrapper(reviewJson));
                    } else {
                        postStatus(statusCode, null);
                    }
                    break;
            }
        } else {
            postStatus(0, null);
        }
    }

    /**
     * Deletes the saved review draft of the kind (Douban or not); true when none is left.
     */
    private static boolean clearDraft(boolean isDouban) {
        // The draft file path comes from the cache manager by index: 2 for one kind, 1 for the
        // other.
        java.io.File draft = new java.io.File(com.netease.http.cache.CacheManager.getUserDraftFile(isDouban ? 2 : 1));
        // A missing file counts as cleared without calling delete; otherwise the result of delete
        // is returned.
        return !draft.exists() || draft.delete();
    }
}
