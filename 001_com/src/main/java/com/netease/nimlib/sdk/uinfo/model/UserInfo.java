package com.netease.nimlib.sdk.uinfo.model;

import java.io.Serializable;

/**
 * 用户资料：账号、名字、头像。
 */
public interface UserInfo extends Serializable {
    String getAccount();

    String getName();

    String getAvatar();
}
