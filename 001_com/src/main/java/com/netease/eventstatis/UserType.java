package com.netease.eventstatis;

/**
 * The kind of account a user signed in with, sent as the "UserType" and "UserTypeDesc" user
 * properties.
 */
public enum UserType {
    UNKONWN(0, "unknown"),
    ANONYMOUS(1, "anonymous"),
    URS(2, "urs"),
    MOBLIEPHONE(3, "mobilephone"),
    WECHAT(4, "wechat"),
    QQ(5, "qq"),
    WB(6, "weibo");

    private final int typeValue;
    private final String userTypeDesc;

    UserType(int typeValue, String userTypeDesc) {
        this.typeValue = typeValue;
        this.userTypeDesc = userTypeDesc;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public String getUserTypeDesc() {
        return userTypeDesc;
    }
}
