/*
 * Fetches chapter catalogs for one or more books and, when a user is logged in, merges them into
 * the local catalog store. Requests are built either directly by execute or as batch entries by
 * getBatchEntry, both from the same fields. After a reply is parsed, saveCatalogs merges the
 * fetched chapters with the stored ones. clearCatalogFlag then resets the needUpdateCatalog flag,
 * which BookInfoTask and CipherTask set when the catalogKey changes.
 */
package com.netease.snailread.request2;

import android.text.TextUtils;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.bitmap.UserSession;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.entity.BookCatalog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogTask extends ApiRequest {

    private String bookId = null;
    private List<String> bookIds = null;

    protected CatalogTask(int type) {
        super(type);
    }

    public static CatalogTask createCatalog(String bookId) {
        CatalogTask task = new CatalogTask(111);
        task.bookId = bookId;
        return task;
    }

    public static CatalogTask createCatalogs(List<String> bookIds) {
        CatalogTask task = new CatalogTask(114);
        task.bookIds = bookIds;
        return task;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 111: {
                request = com.netease.snailread.request.api.ApiRequest.get("/book/catalog.json");
                // An empty id, or an empty id list, posts a null result without sending a request.
                if (TextUtils.isEmpty(bookId)) {
                    postResult(0, null);
                    return;
                } else {
                    request.addQueryParam("bookId", bookId);
                }
                break;
            }
            case 114: {
                request = com.netease.snailread.request.api.ApiRequest.get("/book/catalogs.json");
                if (bookIds == null || bookIds.size() == 0) {
                    postResult(0, null);
                    return;
                } else {
                    // The ids are joined with a trailing comma that is then removed, so ["a", "b"]
                    // gives "a,b".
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
            case 111: {
                // The batch entry holds the same URL and query that execute would send.
                entry = "{ \"url\": \"" + String.format("/book/catalog.json?bookId=%s", bookId) + "\", \"method\": \"GET\" }";
                break;
            }
            case 114: {
                StringBuilder builder = new StringBuilder();
                for (String id : bookIds) {
                    builder.append(id);
                    builder.append(",");
                }
                builder.deleteCharAt(builder.length() - 1);
                entry = "{ \"url\": \"" + String.format("/book/catalogs.json?bookIds=%s", builder.toString()) + "\", \"method\": \"GET\" }";
                break;
            }
        }
        return entry;
    }

    @Override
    public void onSuccess(int statusCode, Object data) {
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) data;
        switch (getType()) {
            case 111: {
                BookCatalog catalog = new BookCatalog(json);
                // The single-book reply is tagged with this task's bookId, which is the key used
                // to save the catalog and clear the flag.
                catalog.bookId = bookId;
                // Local storage is changed only for a logged-in session; otherwise the catalog is
                // just posted.
                if (UserSession.getInstance().isLoggedIn()) {
                    saveCatalogs(catalog.bookId, catalog.getCatalogItems());
                    clearCatalogFlag(catalog.bookId);
                }
                postResult(0, catalog);
                break;
            }
            case 114: {
                JSONArray catalogs = json.optJSONArray("catalogs");
                ArrayList<BookCatalog> list = null;
                // A missing or empty catalogs array posts a null result rather than an empty list.
                if (catalogs != null && catalogs.length() > 0) {
                    list = new ArrayList<BookCatalog>();
                    for (int i = 0; i < catalogs.length(); i++) {
                        BookCatalog catalog = new BookCatalog(catalogs.optJSONObject(i));
                        list.add(catalog);
                        if (UserSession.getInstance().isLoggedIn() && catalog.bookId != null) {
                            // Merged into the stored items as for a single book. Catalogs
                            // without a bookId are not stored.
                            saveCatalogs(catalog.bookId, catalog.getCatalogItems());
                            clearCatalogFlag(catalog.bookId);
                        }
                    }
                }
                postResult(0, list);
                break;
            }
        }
    }

    // Merges the fetched items into the locally stored ones before saving
    private void saveCatalogs(String bookId, List<com.netease.snailread.book.model.BookCatalog> catalogs) {
        // Nothing is saved for an empty bookId or an empty fetched list.
        if (TextUtils.isEmpty(bookId) || catalogs == null || catalogs.size() == 0) {
            return;
        }
        Map<String, com.netease.snailread.book.model.BookCatalog> map = BookFacade.getCatalogMap(bookId);
        // With no stored chapters, the fetched list is saved unchanged. Otherwise the saved list
        // follows the fetched order: new chapters go in as fetched, and known chapters are updated
        // in place so their other stored fields stay. For stored c1 and c2 and fetched c1' and c3,
        // the list saved is c1 (holding the values of c1') and c3; c2 is not in it.
        if (map != null && map.size() > 0) {
            List<com.netease.snailread.book.model.BookCatalog> result = new ArrayList<com.netease.snailread.book.model.BookCatalog>();
            for (com.netease.snailread.book.model.BookCatalog c : catalogs) {
                if (!map.containsKey(c.chapterId)) {
                    result.add(c);
                } else {
                    com.netease.snailread.book.model.BookCatalog old = map.get(c.chapterId);
                    if (old != null) {
                        old.setState(c.getState());
                        // A changed contentKey marks that chapter's content for refetch.
                        if (!old.contentKey.equals(c.contentKey)) {
                            old.contentKey = c.contentKey;
                            old.needUpdateContent = true;
                        }
                        old.index = c.index;
                        old.level = c.level;
                        old.title = c.title;
                        old.wordCount = c.wordCount;
                        old.uuid = c.uuid;
                        old.parentId = c.parentId;
                    }
                    result.add(old);
                }
            }
            catalogs = result;
        }
        if (catalogs.size() > 0) {
            BookFacade.saveCatalog(bookId, catalogs);
        }
    }

    void clearCatalogFlag(String bookId) {
        BookState state = BookFacade.getLocalState(bookId);
        // The state is written back only when the flag was set, so a book whose flag is already
        // clear is not rewritten.
        if (state != null && state.needUpdateCatalog) {
            state.needUpdateCatalog = false;
            BookFacade.updateState(bookId, state);
        }
    }

    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new JsonObjectTask(this, result, mode, code);
    }
}
