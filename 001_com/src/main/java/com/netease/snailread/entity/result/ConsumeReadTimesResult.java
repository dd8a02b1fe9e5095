/*
 * Parses the result of consuming read times. For any non-null object, code and msg are read, while
 * consumeReadTimes and consumeTip are read only when code is 0.
 */
package com.netease.snailread.entity.result;

import org.json.JSONObject;

public class ConsumeReadTimesResult {
    private int code;
    private String msg;
    private int consumeReadTimes;
    private String consumeTip;

    public ConsumeReadTimesResult(JSONObject joResult) {
        if (joResult == null) {
            // A null result leaves every field at its default: the count is 0 and the tip and
            // message are null.
            return;
        }
        code = joResult.optInt("code");
        msg = joResult.optString("msg");
        if (code == 0) {
            consumeReadTimes = joResult.optInt("consumeReadTimes");
            consumeTip = joResult.optString("consumeTip");
        }
    }

    public int getConsumeReadTimes() {
        return consumeReadTimes;
    }

    public String getConsumeTip() {
        return consumeTip;
    }

    public String getMessage() {
        return msg;
    }
}
