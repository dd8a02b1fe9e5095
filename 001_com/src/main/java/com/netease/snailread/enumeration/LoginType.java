/*
 * Maps each login type to a fixed int code and back: value() gives a constant's code, and
 * valueOf(int) turns a code into its constant, throwing RuntimeException for any code other than 0
 * to 4 or -1.
 */
package com.netease.snailread.enumeration;

import java.io.Serializable;

/**
 * Description: 登陆类型
 */
public enum LoginType implements Serializable {
    URS(0),
    MOBILE(1),
    SINA(2),
    TENCENT(3),
    WECHAT(4),
    DEVICE(-1);

    private final int type;

    private LoginType(int type) {
        this.type = type;
    }

    /**
     * Overloads the enum's built-in valueOf(String). DEVICE is the only negative code, so
     * valueOf(-1) returns DEVICE while valueOf(5) throws.
     */
    public static LoginType valueOf(int type) {
        switch (type) {
            case 0:
                return URS;
            case 1:
                return MOBILE;
            case 2:
                return SINA;
            case 3:
                return TENCENT;
            case 4:
                return WECHAT;
            case -1:
                return DEVICE;
            default:
                throw new RuntimeException("type = " + type + "is illegal, the range of type is 0 <= type <= 4");
        }
    }

    public int value() {
        return this.type;
    }

}
