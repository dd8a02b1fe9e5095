/*
 * Plain mutable holder for server settings the app supplies; test defaults to false and the rest
 * to null.
 */
package com.netease.nimlib.sdk;

/**
 * 服务器地址类
 * <p>
 * app提供的配置类
 */
public class ServerAddresses {
    public String defaultLink;
    public String publicKey;
    public String lbs;
    public boolean test = false;
    public String nosAccess;
    public String nosUpload;
    public String nosUploadLbs;
    public String nosDownload;
}
