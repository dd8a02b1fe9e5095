/*
 * Parses the common response envelope. succeeded is true only when the root status is 200. In that
 * case the body string is parsed again as JSON, codeOk is set from a code of 0, and msg is kept
 * when the code is nonzero.
 */
package com.netease.snailread.entity;

import org.json.JSONObject;

/**
 * 统一处理返回对象中的基本字段 <code>
 * {
 *     "status": 200,
 *     "body": "{
 *           "code": 0,
 *           "msg": ""
 *       }"
 * }
 * </code>
 */

public abstract class BaseResponse2 {
    protected boolean succeeded;

    protected boolean codeOk;

    /**
     * message of response
     */
    protected String message;

    public BaseResponse2(JSONObject root) {
        this.succeeded = root.optInt("status") == 200;
        if (succeeded) {
            String body = root.optString("body");
            try {
                // If body is not valid JSON, the exception is caught and nothing else is set, so
                // codeOk stays false and message stays null.
                JSONObject data = new JSONObject(body);
                codeOk = data.optInt("code") == 0;
                if (!codeOk) {
                    message = data.optString("msg");
                }
            } catch (Exception e) {

            }
        }
    }


    public boolean isSucceeded() {
        return succeeded;
    }
}
