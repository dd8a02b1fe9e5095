package com.netease.snailread.bitmap.request2;

import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.entity.BookSection;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONObject;

/**
 * The books recommended on the book desk (2895), posted as a BookSection.
 */
public class StatRequest extends RequestBase {

    protected StatRequest(int type) {
        super(type);
    }

    public static StatRequest recommendBooks() {
        return new StatRequest(2895);
    }

    @Override
    public void execute() {
        notifyResult(ApiRequest.get("/bookdesk/recommend.json"));
    }

    @Override
    protected void onSuccess(int code, Object result) {
        if (result instanceof JSONObject) {
            JSONObject section = ((JSONObject) result).optJSONObject("section");
            postResult(0, new BookSection(section != null ? section : (JSONObject) result));
        } else {
            postResult(0, null);
        }
    }
}
