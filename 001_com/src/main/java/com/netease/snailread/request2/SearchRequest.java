/*
 * Runs the search features: keyword searches for books, users, reviews and questions, a fetch from
 * a given url for each of those kinds, hot words, an ISBN lookup, and a combined search that sends
 * four searches in one batch POST. Each factory fixes a type code and the fields it needs. execute
 * builds the matching request, newTask picks how the reply is parsed, and onSuccess turns the JSON
 * into entity objects or a ParamBundle. Types 200, 201, 202 and 204 post the received status code;
 * the rest post 0.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.entity.BookReview;
import com.netease.snailread.entity.BookSearchResult;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.entity.QuestionWrapper;
import com.netease.snailread.entity.SearchSuggestion;
import com.netease.snailread.entity.UserWrapper;
import com.netease.snailread.entity.response.BookReviewResponse;
import com.netease.snailread.entity.response.BookWrapperResponse;
import com.netease.snailread.entity.response.QuestionWrapperResponse;
import com.netease.snailread.entity.response.UserWrapperResponse;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.JsonArrayTask;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.bitmap.ParamBundle;
import com.netease.snailread.request.batch.BatchBuilder;
import com.netease.snailread.request.HttpRequest2;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest extends ApiRequest {
    /**
     * Holds the search word for types 200, 205, 207, 208 and 209.
     */
    private String keyword;
    /**
     * Sent as the type parameter for 200 unless it is -1.
     */
    private int searchType;
    /**
     * Page size for the single keyword searches. A value of 0 or less leaves the parameter out.
     */
    private int pageSize;
    /**
     * Sent by type 204 as the isbn parameter.
     */
    private String isbn;
    /**
     * Full address for types 201, 206, 210 and 211, passed straight to the GET builder.
     */
    private String url;

    protected SearchRequest(int type) {
        super(type);
    }

    public static SearchRequest hotWords() {
        return new SearchRequest(202);
    }

    public static SearchRequest searchBook(String keyword, int searchType, int pageSize) {
        SearchRequest request = new SearchRequest(200);
        request.keyword = keyword;
        request.searchType = searchType;
        request.pageSize = pageSize;
        return request;
    }

    public static SearchRequest fromBookUrl(String url) {
        SearchRequest request = new SearchRequest(201);
        request.url = url;
        return request;
    }

    public static SearchRequest searchUser(String keyword, int pageSize) {
        SearchRequest request = new SearchRequest(205);
        request.keyword = keyword;
        request.pageSize = pageSize;
        return request;
    }

    public static SearchRequest fromUserUrl(String url) {
        SearchRequest request = new SearchRequest(206);
        request.url = url;
        return request;
    }

    public static SearchRequest searchReview(String keyword, int pageSize) {
        SearchRequest request = new SearchRequest(208);
        request.keyword = keyword;
        request.pageSize = pageSize;
        return request;
    }

    public static SearchRequest fromReviewUrl(String url) {
        SearchRequest request = new SearchRequest(210);
        request.url = url;
        return request;
    }

    public static SearchRequest searchQuestion(String keyword, int pageSize) {
        SearchRequest request = new SearchRequest(209);
        request.keyword = keyword;
        request.pageSize = pageSize;
        return request;
    }

    public static SearchRequest fromQuestionUrl(String url) {
        SearchRequest request = new SearchRequest(211);
        request.url = url;
        return request;
    }

    /**
     * Uses only the keyword. The size of each part is fixed inside execute.
     */
    public static SearchRequest searchAll(String keyword) {
        SearchRequest request = new SearchRequest(207);
        request.keyword = keyword;
        return request;
    }

    @Override
    public void execute() {
        Request request = null;
        // The url types add no parameters, so the request carries only whatever query the stored
        // url already has.
        switch (getType()) {
            case 200:
                request = com.netease.snailread.request.api.ApiRequest.get("/search/book.json");
                request.addQueryParam("word", keyword);
                // A searchType of -1 sends no type filter. 0 and every other value are sent as
                // text.
                if (searchType != -1)
                    request.addQueryParam("type", "" + searchType);
                if (pageSize > 0)
                    request.addQueryParam("pageSize", "" + pageSize);
                break;
            case 204:
                request = com.netease.snailread.request.api.ApiRequest.get("/search/book/isbn.json");
                request.addQueryParam("isbn", isbn);
                break;
            case 201:
                request = com.netease.snailread.request.api.ApiRequest.get(url);
                break;
            case 202:
                request = com.netease.snailread.request.api.ApiRequest.get("/search/hotwords.json");
                break;
            case 205:
                request = com.netease.snailread.request.api.ApiRequest.get("/search/user.json");
                request.addQueryParam("word", keyword);
                if (pageSize > 0)
                    request.addQueryParam("pageSize", "" + pageSize);
                break;
            case 206:
                request = com.netease.snailread.request.api.ApiRequest.get(url);
                break;
            case 208:
                request = com.netease.snailread.request.api.ApiRequest.get("/search/bookreview.json");
                request.addQueryParam("word", keyword);
                if (pageSize > 0)
                    request.addQueryParam("pageSize", "" + pageSize);
                break;
            case 210:
                request = com.netease.snailread.request.api.ApiRequest.get(url);
                break;
            case 209:
                request = com.netease.snailread.request.api.ApiRequest.get("/search/question.json");
                request.addQueryParam("word", keyword);
                if (pageSize > 0)
                    request.addQueryParam("pageSize", "" + pageSize);
                break;
            case 211:
                request = com.netease.snailread.request.api.ApiRequest.get(url);
                break;
            case 207:
                // one batch request combining the book, user, review and question searches
                request = com.netease.snailread.request.api.ApiRequest.postBatch();
                // Sub-request page sizes are fixed: 3 books (type 0) and 2 each of users, reviews
                // and questions, so pageSize is ignored here. onSuccess reads the reply array by
                // index in this same order.
                HttpRequest2 reqBook = HttpRequest2.create("/search/book.json");
                reqBook.addParam("type", "0");
                reqBook.addParam("pageSize", "3");
                reqBook.addParam("word", keyword);

                HttpRequest2 reqUser = HttpRequest2.create("/search/user.json");
                reqUser.addParam("pageSize", "2");
                reqUser.addParam("word", keyword);

                HttpRequest2 reqReview = HttpRequest2.create("/search/bookreview.json");
                reqReview.addParam("pageSize", "2");
                reqReview.addParam("word", keyword);

                HttpRequest2 reqQuestion = HttpRequest2.create("/search/question.json");
                reqQuestion.addParam("pageSize", "2");
                reqQuestion.addParam("word", keyword);

                request.setBody(BatchBuilder.mergeToString(reqBook.toJson(), reqUser.toJson(), reqReview.toJson(), reqQuestion.toJson()));
                break;
        }
        if (request != null)
            notifyResult(request);
        else {
            postStatus(0, null);
            finish();
        }
    }

    @Override
    public void onError(int code, Exception error) {
        super.onError(code, error);
    }

    @Override
    public void onFailure(int statusCode, Object result) {
        super.onFailure(statusCode, result);
    }

    @Override
    public void onSuccess(int statusCode, Object data) {
        // Only JSON objects or arrays are parsed. Null or anything else becomes a failure with
        // status 0.
        if (data == null || (!(data instanceof JSONObject) && !(data instanceof JSONArray))) {
            onFailure(0, null);
            return;
        }
        JSONObject json = null;
        JSONArray array = null;
        switch (getType()) {
            // The keyword and url variants share parsing, so both give the same result shape.
            case 200:
            case 201:
                json = (JSONObject) data;
                BookSearchResult result = new BookSearchResult(json);
                postResult(statusCode, result);
                break;
            // The user, review and question branches build the same bundle. Key 1 holds the parsed
            // list, key 2 the value JsonUtils.getString reads from nextUrl, and key 3 the phrases
            // as a String array, or null when the reply has no phrases.
            case 205:
            case 206:
                json = (JSONObject) data;
                String url = JsonUtils.getString(json, "nextUrl");
                JSONArray phrases = json.optJSONArray("phrases");
                // Example: phrases ["a","b"] becomes a two-element array. An empty JSON array
                // gives a zero-length array, not null.
                String[] searchPhrases = null;
                if (phrases != null) {
                    searchPhrases = new String[phrases.length()];
                    for (int i = 0; i < phrases.length(); ++i) {
                        searchPhrases[i] = phrases.optString(i);
                    }
                }
                List<UserWrapper> users = new ArrayList<UserWrapper>();
                array = json.optJSONArray("userWrappers");
                if (array != null) {
                    // count is read once. A missing userWrappers array leaves the list empty.
                    for (int i = 0, count = array.length(); i < count; ++i)
                        users.add(new UserWrapper(array.optJSONObject(i)));
                }
                ParamBundle bundle = new ParamBundle();
                bundle.put(1, users);
                bundle.put(2, url);
                bundle.put(3, searchPhrases);
                postResult(0, bundle);
                break;
            case 208:
            case 210:
                json = (JSONObject) data;
                url = JsonUtils.getString(json, "nextUrl");
                phrases = json.optJSONArray("phrases");
                searchPhrases = null;
                if (phrases != null) {
                    searchPhrases = new String[phrases.length()];
                    for (int i = 0; i < phrases.length(); ++i) {
                        searchPhrases[i] = phrases.optString(i);
                    }
                }
                List<BookReview> reviews = new ArrayList<BookReview>();
                array = json.optJSONArray("bookReviews");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i)
                        reviews.add(new BookReview(array.optJSONObject(i)));
                }
                bundle = new ParamBundle();
                bundle.put(1, reviews);
                bundle.put(2, url);
                bundle.put(3, searchPhrases);
                postResult(0, bundle);
                break;
            case 209:
            case 211:
                json = (JSONObject) data;
                url = JsonUtils.getString(json, "nextUrl");
                phrases = json.optJSONArray("phrases");
                searchPhrases = null;
                if (phrases != null) {
                    searchPhrases = new String[phrases.length()];
                    for (int i = 0; i < phrases.length(); ++i) {
                        searchPhrases[i] = phrases.optString(i);
                    }
                }
                List<QuestionWrapper> questions = new ArrayList<QuestionWrapper>();
                array = json.optJSONArray("questionWrappers");
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i)
                        questions.add(new QuestionWrapper(array.optJSONObject(i)));
                }
                bundle = new ParamBundle();
                bundle.put(1, questions);
                bundle.put(2, url);
                bundle.put(3, searchPhrases);
                postResult(0, bundle);
                break;
            case 202:
                json = (JSONObject) data;
                // A reply with no hotwords array is a failure. Entries that are not JSON objects
                // are skipped, so the list can be shorter than the array, or empty.
                array = json.optJSONArray("hotwords");
                if (array != null) {
                    List<SearchSuggestion> hotwords = new ArrayList<SearchSuggestion>();
                    for (int i = 0, count = array.length(); i < count; ++i) {
                        JSONObject element = array.optJSONObject(i);
                        if (element != null)
                            hotwords.add(new SearchSuggestion(element));
                    }
                    postResult(statusCode, hotwords);
                } else
                    onFailure(0, null);
                break;
            case 204:
                json = (JSONObject) data;
                // The ISBN reply must contain a bookWrapper object. Without it the request fails
                // with status 0.
                json = json.optJSONObject("bookWrapper");
                if (json != null) {
                    BookWrapper book = new BookWrapper(json);
                    postResult(statusCode, book);
                } else
                    onFailure(0, null);
                break;
            case 207:
                array = (JSONArray) data;
                // A reply with fewer than two entries posts status 0 with an empty message and
                // nothing else. With two or three entries, optJSONObject yields null for the
                // missing indexes, and that null is what the response constructors receive.
                if (array == null || array.length() < 2) {
                    postStatus(0, "");
                    return;
                }

                // Bundle keys 1 to 4 hold the book, user, review and question responses, in batch
                // order.
                bundle = new ParamBundle();
                bundle.put(1, new BookWrapperResponse(array.optJSONObject(0)));
                bundle.put(2, new UserWrapperResponse(array.optJSONObject(1)));
                bundle.put(3, new BookReviewResponse(array.optJSONObject(2)));
                bundle.put(4, new QuestionWrapperResponse(array.optJSONObject(3)));

                postResult(0, bundle);
                break;
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        // The batch reply is a JSON array, which matches the cast in onSuccess. Every other type
        // expects an object.
        if (getType() == 207)
            return new JsonArrayTask(this, result, mode, code);
        else
            return new JsonObjectTask(this, result, mode, code);
    }

}
