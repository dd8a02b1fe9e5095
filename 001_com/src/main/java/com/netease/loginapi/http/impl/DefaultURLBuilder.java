/*
 * Builds absolute URLs by joining a fixed HTTP or HTTPS host with a request path.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.URLBuilder;

public class DefaultURLBuilder implements URLBuilder {

    public static String joinUrl(String host,String url){
        // Adds a missing leading slash, so "login" becomes "/login".
        if(url != null && !url.startsWith("/")) url = "/" + url;
        return host+url;
    }

    @Override 
    public String getHttpsURL(String url) {
        return joinUrl("https://login.example", url);

    }

    @Override 
    public String getURL(String url) { 
        return joinUrl("http://login.example", url);
    }
}
