package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.library.LibraryResult;

import org.json.JSONObject;

/** A ticket for opening a page of the account service signed in. */
public class WebTicket extends LibraryResult implements Verifiable {
    private String ticket;
    private String recommendUrl;

    @Override
    protected void onRead(JSONObject json) {
        ticket = json.optString("ticket", null);
        recommendUrl = json.optString("recommendUrl", null);
    }

    public String getTicket() {
        return ticket;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    @Override
    public boolean vertify() {
        return recommendUrl != null && recommendUrl.length() > 0;
    }
}
