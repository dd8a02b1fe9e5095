/*
 * Fetches the ciphers and nonces for chapters of a book and stores them on the local chapter
 * records. execute and getBatchEntry share buildUrl, so a direct request and a batch entry ask for
 * the same query. The reply's catalogKey is compared with the stored book state to mark the
 * catalog for refetch. Each returned contentKey is compared with the stored chapter to mark that
 * chapter's content for refetch.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.book.model.BookState;
import com.netease.snailread.book.model.BookCatalog;
import com.netease.snailread.book.var.BookFacade;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class CipherTask extends ApiRequest {

    private String bookId = null;
    private List<String> articleIds = null;

    protected CipherTask(int type) {
        super(type);
    }

    public static CipherTask createCipher(String bookId, List<String> articleIds) {
        CipherTask task = new CipherTask(112);
        task.bookId = bookId;
        task.articleIds = articleIds;
        return task;
    }

    @Override
    public String getBatchEntry() {
        return "{ \"url\": \"" + buildUrl() + "\", \"method\": \"GET\" }";
    }

    @Override
    public void execute() {
        Request r = com.netease.snailread.request.api.ApiRequest.get(buildUrl());
        notifyResult(r);
    }

    /**
     * bookId "b" with ids ["1", "2"] gives "/book/cipher.json?bookId=b&articleIds=1,2". A null or
     * empty id list leaves out articleIds.
     */
    String buildUrl() {
        String url = String.format("/book/cipher.json?bookId=%s", bookId);
        if (articleIds != null && articleIds.size() > 0) {
            url = url + "&articleIds=";
            boolean start = true;
            for (String id : articleIds) {
                if (start) {
                    start = false;
                } else {
                    url = url + ",";
                }
                url = url + id;
            }
        }
        return url;
    }

    @Override
    public void onSuccess(int statusCode, Object data) {
        if (data == null || !(data instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) data;
        String catalogKey = JsonUtils.getString(json, "catalogKey");
        BookState state = BookFacade.getLocalState(bookId);
        // A different catalogKey marks the catalog for refetch, and CatalogTask later clears that
        // flag. A null stored catalogKey counts as different.
        if (state != null && catalogKey != null && !catalogKey.equals(state.catalogKey)) {
            state.needUpdateCatalog = true;
            BookFacade.updateState(bookId, state);
        }
        // A missing ciphers array skips the per-chapter updates, but the reply is still posted.
        JSONArray ciphers = json.optJSONArray("ciphers");
        if (ciphers != null) {
            int total = ciphers.length();
            for (int i = 0; i < total; i++) {
                JSONObject cipher = ciphers.optJSONObject(i);
                if (cipher != null) {
                    String articleId = JsonUtils.getString(cipher, "articleId");
                    String contentKey = JsonUtils.getString(cipher, "contentKey");
                    String cipherText = JsonUtils.getString(cipher, "cipher");
                    String nonce = JsonUtils.getString(cipher, "nonce");

                    // Ciphers for chapters with no stored record are skipped.
                    BookCatalog book = BookFacade.getBook(bookId, articleId);
                    if (book != null) {
                        // Content is marked for refetch only when a stored contentKey exists and
                        // differs, so a null stored key leaves the flag alone. The cipher and
                        // nonce are overwritten in either case.
                        if (book.contentKey != null && !book.contentKey.equals(contentKey)) {
                            book.needUpdateContent = true;
                        }
                        book.cipher = cipherText;
                        book.nonce = nonce;
                        BookFacade.saveBook(bookId, book);
                    }
                }
            }
        }
        // The whole reply object is posted as the result, not the updated records.
        postResult(0, json);
    }

    @Override
    public ResultTask newTask(Object data, int taskId, int proxyId) {
        return new JsonObjectTask(this, data, taskId, proxyId);
    }
}
