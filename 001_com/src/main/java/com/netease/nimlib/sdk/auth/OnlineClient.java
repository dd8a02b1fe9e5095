package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

/**
 * 同一账号在其他端的在线客户端。
 */
public interface OnlineClient extends Serializable {
    String getOs();

    int getClientType();

    long getLoginTime();
}
