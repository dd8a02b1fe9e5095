/*
 * Looks up a word translation. Type 109, the only type the factory creates, sends the word to the
 * dictionary endpoint and wraps the reply's "result" object in a WordTranslation.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.snailread.entity.WordTranslation;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONObject;

public class DictRequest extends RequestBase {

    private DictRequest(int type) {
        super(type);
    }

    private String queryWord;

    public static DictRequest ofQuery(String queryWord) {
        DictRequest request = new DictRequest(109);
        request.queryWord = queryWord;
        return request;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 109: {
                request = ApiRequest.get("/tool/dict.json");
                // queryWord must not be null, because it is trimmed. Surrounding spaces are
                // stripped, so " cat " is sent as "cat".
                request.addQueryParam("queryWord", queryWord.trim());
                break;
            }
        }
        if (request != null)
            notifyResult(request);
    }

    @Override
    public void onSuccess(int statusCode, Object result) {
        if (result == null || !(result instanceof JSONObject)) {
            onFailure(0, null);
            return;
        }
        JSONObject json = (JSONObject) result;
        switch (getType()) {
            case 109: {
                WordTranslation translation = new WordTranslation(json.optJSONObject("result"));
                // The received status code is passed through as the result code, not replaced with
                // 0.
                postResult(statusCode, translation);
                break;
            }
        }
    }

}
