/*
 * Holds per-platform app settings; each channel passes the appKey to its SDK.
 */
package com.netease.wm.sharekit.model;

public class AppConfig {
    private String name;
    private String appKey;

    /**
     * scope and redirectUrl are optional and read only by WeiboChannel when it builds its
     * AuthInfo, so set them before a Weibo share.
     */
    private String scope;

    public String getAppKey() {return appKey;}

    private String redirectUrl;

    private int platform;

    public AppConfig(String name, String appKey, int platform) {
        this.name = name;
        this.appKey = appKey;
        this.platform = platform;
    }
    public String getScope() {return scope;}

    public void setScope(String scope) {this.scope = scope;}

    public String getRedirectUrl() {return redirectUrl;}

    public void setRedirectUrl(String redirectUrl) {this.redirectUrl = redirectUrl;}
}
