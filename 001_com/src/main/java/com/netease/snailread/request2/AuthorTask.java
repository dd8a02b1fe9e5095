/*
 * Fetches an author's profile or the author's book list, either by authorId or by following a URL.
 * The factories set the type code, and execute builds the matching GET request. onSuccess parses
 * book replies (codes 700 and 701) into a BookPage, and profile replies into an AuthorEntity read
 * from the "author" object.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.entity.AuthorEntity;
import com.netease.snailread.entity.BookPage;

import org.json.JSONObject;

public class AuthorTask extends RequestBase {

    private String authorId;
    private String url;

    public static AuthorTask createInfo(String authorId) {
        AuthorTask task = new AuthorTask(702);
        task.authorId = authorId;
        return task;
    }

    public static AuthorTask createBooks(String authorId) {
        AuthorTask task = new AuthorTask(700);
        task.authorId = authorId;
        return task;
    }

    public static AuthorTask createByUrl(String url) {
        AuthorTask task = new AuthorTask(701);
        task.url = url;
        return task;
    }

    protected AuthorTask(int type) {
        super(type);
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 700: {
                request = ApiRequest.get("/author/books.json");
                request.addQueryParam("authorId", authorId);
                break;
            }
            case 701: {
                request = ApiRequest.get(url);
                break;
            }
            case 702: {
                request = ApiRequest.get("/author/info.json");
                request.addQueryParam("authorId", authorId);
                break;
            }
        }
        if (request != null) {
            notifyResult(request);
        } else {
            postStatus(0, null);
            finish();
        }
    }

    @Override
    protected void onSuccess(int statusCode, Object data) {
        // The base handler runs before the type check, so it sees every reply, including one that
        // is then passed to onFailure.
        super.onSuccess(statusCode, data);
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(statusCode, null);
            return;
        }
        switch (getType()) {
            case 700:
            case 701: {
                JSONObject json = (JSONObject) data;
                BookPage result = new BookPage(json);
                postResult(statusCode, result);
                break;
            }
            case 702: {
                JSONObject json = (JSONObject) data;
                AuthorEntity entity = AuthorEntity.fromJson(json.optJSONObject("author"));
                postResult(statusCode, entity);
                break;
            }
        }
    }
}
