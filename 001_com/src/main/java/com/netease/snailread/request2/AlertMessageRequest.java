/*
 * Fetches alert messages and, for type 2891, picks the single message to show next. onSuccess
 * parses each entry with AlertMessage.fromJson and asks AlertMsgDao how many times that message
 * has already been shown. Other types post every parsed message as a list.
 */
package com.netease.snailread.request2;

import com.netease.http.core.Request;
import com.netease.snailread.database.AlertMsgDao;
import com.netease.snailread.entity.AlertMessage;
import com.netease.snailread.bitmap.RequestBase;
import com.netease.snailread.request.api.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

public class AlertMessageRequest extends RequestBase {
    protected AlertMessageRequest(int type) {
        super(type);
    }

    public static AlertMessageRequest newAlertMessage() {
        return new AlertMessageRequest(2891);
    }

    @Override
    public void execute() {
        Request request = ApiRequest.get("/alert/message.json");
        notifyResult(request);
    }

    @Override
    protected void onSuccess(int statusCode, Object data) {
        if (data == null || !(data instanceof JSONObject))
            return;
        JSONObject json = (JSONObject) data;
        JSONArray array = json.optJSONArray("messages");
        AlertMessage msg = null;
        List<AlertMessage> list = new LinkedList<AlertMessage>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                msg = AlertMessage.fromJson(obj);
                if (msg != null) {
                    list.add(msg);
                    // Example: maxAlertCount 3 with 3 prior alerts gives 0, so the loop moves on.
                    // With 1 prior alert it gives 2, so the loop stops and keeps msg.
                    if (getType() == 2891) {
                        // stop at the first message that has not yet been shown its maximum number of times
                        int alreadyAlertCount = AlertMsgDao.getAlertCount(msg.getAlertMessageId());
                        if (msg.getMaxAlertCount() - alreadyAlertCount > 0)
                            break;
                    }
                }
                // This is reached only when there was no break. After a full pass msg is null, so
                // type 2891 posts null when every message is used up or the array is empty.
                msg = null;
            }
        }
        if (getType() == 2891)
            postResult(0, msg);
        else
            postResult(0, list);
    }

}
