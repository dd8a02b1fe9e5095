/*
 * Fetches a security key from the server and saves it in AppPreferences, where UserAccountTask
 * reads it to encrypt its account-binding body. execute sends a GET request through notifyResult,
 * and newTask supplies a JsonObjectTask to run it. onSuccess then stores the "key" field of the
 * JSONObject result, or reports failure with code 0 when the result is missing or not a
 * JSONObject.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.prefs.AppPreferences;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.bitmap.JsonObjectTask;
import com.netease.snailread.request.api.ApiRequest;
import com.netease.snailread.util.JsonUtils;

import org.json.JSONObject;

public class ExtraKeyTask extends RequestBase {

    protected ExtraKeyTask(int methodId) {
        super(methodId);
    }

    public static ExtraKeyTask newExtraKeyTask() {
        return new ExtraKeyTask(101);
    }

    @Override
    public void execute() {
        Request request = ApiRequest.get("/extra/key.json");
        notifyResult(request);
    }

    @Override
    public void onSuccess(int resultId, Object success) {
        if (success != null && success instanceof JSONObject) {
            String key = JsonUtils.getString((JSONObject) success, "key");
            AppPreferences.setSecurityKey(key);
            postResult(0, null);
        } else {
            onFailure(0, null);
        }
    }

    @Override
    public ResultTask newTask(Object tag, int taskId, int methodId) {
        return new JsonObjectTask(this, tag, taskId, methodId);
    }
}
