/*
 * Base for paged list responses: after BaseResponse2 reads the outer response, it parses the body
 * field as JSON text and pulls out whether a next page exists and an optional phrases array.
 * Subclasses parse their own list from the same body and set empty.
 */
package com.netease.snailread.entity.response;

import android.text.TextUtils;

import com.netease.snailread.entity.BaseResponse2;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ListResponse extends BaseResponse2 {

    private boolean hasNextPage;
    protected boolean empty;
    private String[] phrases;

    public ListResponse(JSONObject json) {
        super(json);
        String body = json.optString("body");
        if (!succeeded || !codeOk) {
            return;
        }
        try {
            JSONObject bodyObj = new JSONObject(body);
            // Example: body {"nextUrl":"","phrases":["a","b"]} gives hasNextPage false and two
            // phrases; a body that fails to parse leaves hasNextPage false and phrases null.
            hasNextPage = !TextUtils.isEmpty(bodyObj.optString("nextUrl"));
            JSONArray jsonArray = bodyObj.optJSONArray("phrases");
            if (jsonArray != null) {
                phrases = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    phrases[i] = jsonArray.optString(i);
                }
            }
        } catch (Exception e) {

        }
    }

    public boolean getHasNextPage() {
        return hasNextPage;
    }

    public String[] getPhrases() {
        return phrases;
    }

    public boolean isEmpty() {
        return empty;
    }
}
