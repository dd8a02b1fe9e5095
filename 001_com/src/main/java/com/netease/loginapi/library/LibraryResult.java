package com.netease.loginapi.library;

import org.json.JSONObject;

/**
 * The answer of a sign-in server call: its retCode and retDesc, and the fields that the subclass
 * reads from the JSON in onRead. The callback gets the object itself.
 */
public abstract class LibraryResult implements ApiResultHolder {
    protected int retCode;
    protected String retDesc;

    public int getRetCode() {
        return retCode;
    }

    public String getRetDesc() {
        return retDesc;
    }

    public void read(JSONObject json) throws Exception {
        retCode = json.optInt("retCode");
        retDesc = json.optString("retDesc", null);
        onRead(json);
    }

    protected abstract void onRead(JSONObject json) throws Exception;

    @Override
    public Object getResult(boolean forReport) {
        return forReport ? String.valueOf(retCode) : this;
    }
}
