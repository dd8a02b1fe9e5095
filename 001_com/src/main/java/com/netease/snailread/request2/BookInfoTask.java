/*
 * Fetches book info for one book or for many, and keeps the local book state in step with it.
 * execute sends a direct GET, while getBatchEntry gives the same query as a JSON entry for a batch
 * POST; both read the same fields. Every parsed BookWrapper passes through parseWrapper. That
 * method compares the server's catalogKey with the stored state and then saves or updates the
 * state, so the refetch flag is set before the result is posted.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.BookInfoEntity;
import com.netease.snailread.entity.BookWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookInfoTask extends ApiRequest {

    private String bookId = null;
    private List<String> bookIds = null;

    protected BookInfoTask(int type) {
        super(type);
    }

    public static BookInfoTask createInfo(String bookId) {
        BookInfoTask task = new BookInfoTask(110);
        task.bookId = bookId;
        return task;
    }

    public static BookInfoTask createInfos(List<String> bookIds) {
        BookInfoTask task = new BookInfoTask(113);
        task.bookIds = bookIds;
        return task;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 110: {
                request = com.netease.snailread.request.api.ApiRequest.get("/book/info.json");
                // An empty bookId posts a null result and returns before any request is sent.
                if (TextUtils.isEmpty(bookId)) {
                    postResult(0, null);
                    return;
                } else {
                    request.addQueryParam("bookId", bookId);
                }
                break;
            }
            case 113: {
                request = com.netease.snailread.request.api.ApiRequest.get("/book/infos.json");
                if (bookIds == null || bookIds.size() == 0) {
                    postResult(0, null);
                    return;
                } else {
                    // The ids are joined with a trailing comma that is then removed, so ["a", "b"]
                    // becomes "a,b".
                    StringBuilder builder = new StringBuilder();
                    for (String id : bookIds) {
                        builder.append(id);
                        builder.append(",");
                    }
                    builder.deleteCharAt(builder.length() - 1);
                    request.addQueryParam("bookIds", builder.toString());
                }
                break;
            }
        }
        if (request != null) {
            notifyResult(request);
        }
    }

    @Override
    public String getBatchEntry() {
        String entry = null;
        switch (getType()) {
            case 110: {
                entry = "{ \"url\": \"" + String.format("/book/info.json?bookId=%s", bookId) + "\", \"method\": \"GET\" }";
                break;
            }
            case 113: {
                StringBuilder builder = new StringBuilder();
                for (String id : bookIds) {
                    builder.append(id);
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                entry = "{ \"url\": \"" + String.format("/book/infos.json?bookIds=%s", builder.toString()) + "\", \"method\": \"GET\" }";
                break;
            }
        }
        return entry;
    }

    @Override
    public void onFailure(int statusCode, Object message) {
        // A failure only posts a status, carrying the given code and message.
        postStatus(statusCode, message);
    }

    @Override
    public void onSuccess(int statusCode, Object data) {
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) data;
        switch (getType()) {
            case 110: {
                postResult(0, parseWrapper(json.optJSONObject("bookWrapper")));
                break;
            }
            case 113: {
                JSONArray infos = json.optJSONArray("bookWrappers");
                ArrayList<BookWrapper> list = null;
                // A missing or empty bookWrappers array gives a null result rather than an empty
                // list. Wrappers that parse to null are skipped.
                if (infos != null && infos.length() > 0) {
                    list = new ArrayList<BookWrapper>();
                    for (int i = 0; i < infos.length(); i++) {
                        BookWrapper wrapper = parseWrapper(infos.optJSONObject(i));
                        if (wrapper != null) {
                            list.add(wrapper);
                        }
                    }
                }
                postResult(0, list);
                break;
            }
        }
    }

    BookWrapper parseWrapper(JSONObject json) {
        if (json == null) {
            return null;
        }
        BookWrapper wrapper = new BookWrapper(json);
        if (wrapper.getBookInfo() != null) {
            BookInfoEntity info = wrapper.getBookInfo();
            // The test below reads as state == null || keys differ. A null key on either side
            // is compared safely.
            BookState state = BookFacade.getLocalState(info.bookId);

            // A missing local state or a changed catalog key means the catalog must be refetched
            boolean needUpdateCatalog = state == null || !TextUtils.equals(state.catalogKey, info.catalogKey);

            // fillBookState receives the stored state, which may be null. The new state then
            // copies its progress from that same stored state.
            BookState newState = info.fillBookState(state);
            newState.needUpdateCatalog = needUpdateCatalog;
            newState.copyProgressFrom(state);

            // The flag is also set on the stored object before updateState replaces it with
            // newState. A book with no stored state is saved as new.
            if (state != null) {
                state.needUpdateCatalog = needUpdateCatalog;
                BookFacade.updateState(info.bookId, newState);
            } else {
                BookFacade.saveState(info.bookId, newState);
            }
        }
        return wrapper;
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new JsonObjectTask(this, result, mode, code);
    }
}
