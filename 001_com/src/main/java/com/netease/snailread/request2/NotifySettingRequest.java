/*
 * Reads and updates the user's notification switches at one endpoint: type 330 fetches them, 331
 * saves all four at once, and 332 to 335 each change a single switch. The factory stores either a
 * full NotificationSettings or one boolean. execute turns that into a GET or a JSON POST body, and
 * onSuccess answers with a NotificationSettings describing what was fetched or sent.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.http.task.ResultTask;
import com.netease.snailread.entity.NotificationSettings;
import com.netease.snailread.bitmap.ApiRequest;
import com.netease.snailread.bitmap.JsonObjectTask;

import org.json.JSONObject;

public class NotifySettingRequest extends ApiRequest {
    /**
     * Only saveNotifyConfig (type 331) sets this. execute reads it for that type alone, so it
     * stays null otherwise.
     */
    private NotificationSettings config;
    /**
     * Holds the single switch value for types 332 to 335.
     */
    private boolean notifyEnabled = false;

    protected NotifySettingRequest(int type) {
        super(type);
        config = null;
    }

    public static NotifySettingRequest newFetchNotify() {
        return new NotifySettingRequest(330);
    }

    public static NotifySettingRequest setAllNotify(boolean enabled) {
        NotifySettingRequest request = new NotifySettingRequest(332);
        request.notifyEnabled = enabled;
        return request;
    }

    public static NotifySettingRequest setCommentReplyNotify(boolean enabled) {
        NotifySettingRequest request = new NotifySettingRequest(333);
        request.notifyEnabled = enabled;
        return request;
    }

    public static NotifySettingRequest setLikeNotify(boolean enabled) {
        NotifySettingRequest request = new NotifySettingRequest(334);
        request.notifyEnabled = enabled;
        return request;
    }

    public static NotifySettingRequest setImNotify(boolean enabled) {
        NotifySettingRequest request = new NotifySettingRequest(335);
        request.notifyEnabled = enabled;
        return request;
    }

    public static NotifySettingRequest saveNotifyConfig(boolean all, boolean like, boolean comment, boolean im) {
        NotifySettingRequest request = new NotifySettingRequest(331);
        request.config = new NotificationSettings(all, like, comment, im);
        return request;
    }

    @Override
    public void execute() {
        Request request = null;
        switch (getType()) {
            case 330:
                // The builder is named in full because the imported ApiRequest is this class's
                // base, a different class with the same simple name.
                request = com.netease.snailread.request.api.ApiRequest.get("/user/notify.json");
                break;
            case 331:
                request = com.netease.snailread.request.api.ApiRequest.postJson("/user/notify.json");
                request.setBody(config.toJson().toString());
                break;
            case 332:
                request = com.netease.snailread.request.api.ApiRequest.postJson("/user/notify.json");
                // %s prints the boolean as true or false, so setAllNotify(false) sends
                // {"all":false}.
                request.setBody(String.format("{\"all\":%s}", notifyEnabled));
                break;
            case 333:
                request = com.netease.snailread.request.api.ApiRequest.postJson("/user/notify.json");
                request.setBody(String.format("{\"commentReply\":%s}", notifyEnabled));
                break;
            case 334:
                request = com.netease.snailread.request.api.ApiRequest.postJson("/user/notify.json");
                request.setBody(String.format("{\"like\":%s}", notifyEnabled));
                break;
            case 335:
                request = com.netease.snailread.request.api.ApiRequest.postJson("/user/notify.json");
                request.setBody(String.format("{\"im\":%s}", notifyEnabled));
                break;
        }
        if (request != null)
            notifyResult(request);
    }

    @Override
    public void onSuccess(int statusCode, Object result) {
        // For the single-switch types the reply body is not read. The posted settings carry the
        // sent value in its own slot and false in the other three, using the constructor order
        // (all, like, comment, im) that saveNotifyConfig uses. Example: setLikeNotify(true) posts
        // settings with like true and the rest false.
        NotificationSettings notify = null;
        JSONObject json = null;
        if (result != null && result instanceof JSONObject) {
            json = (JSONObject) result;
            switch (getType()) {
                case 330:
                    json = json.optJSONObject("notifyConfig");
                    // A reply without notifyConfig still counts as success and posts a null
                    // result.
                    if (json != null)
                        notify = new NotificationSettings(json);
                    break;
                case 331:
                    notify = config;
                    break;
                case 332:
                    notify = new NotificationSettings(notifyEnabled, false, false, false);
                    break;
                case 333:
                    notify = new NotificationSettings(false, false, notifyEnabled, false);
                    break;
                case 334:
                    notify = new NotificationSettings(false, notifyEnabled, false, false);
                    break;
                case 335:
                    notify = new NotificationSettings(false, false, false, notifyEnabled);
                    break;
            }
            postResult(0, notify);
        } else
            onFailure(0, null);
    }

    /**
     * Every type here expects a JSON object reply, so one task kind serves all of them.
     */
    @Override
    public ResultTask newTask(Object result, int mode, int code) {
        return new JsonObjectTask(this, result, mode, code);
    }
}
