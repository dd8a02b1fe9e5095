package com.netease.nimlib.sdk.uinfo.model;

/**
 * 云信服务器保存的用户资料。
 */
public interface NimUserInfo extends UserInfo {
    String getSignature();
}
