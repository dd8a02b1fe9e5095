/*
 * Describes a response whose status is under "code" and message under "msg"; its null data key
 * makes the converter keep the whole JSON object.
 */
package com.netease.net.entity;

import com.netease.netparse.response.ResponseEntity;

public class CodeMsgResponse extends ResponseEntity {
    @Override
    public String getDataKey() {
        return null;
    }

    @Override
    public String getCodeKey() {
        return "code";
    }

    @Override
    public String getMsgKey() {
        return "msg";
    }
}
