package com.netease.snailread.activity;

import com.netease.snailread.enumeration.LoginType;

/**
 * Maps each LoginType ordinal to a case label from 1 to 4. Constants not listed here stay 0.
 */
class LoginTypeSwitchMap {
    static final int[] $SwitchMap$com$netease$snailread$enumeration$LoginType = new int[LoginType.values().length];

    static {
        // If a constant is missing from LoginType at runtime, only that slot is skipped and the
        // rest still fill.
        try {
            $SwitchMap$com$netease$snailread$enumeration$LoginType[LoginType.URS.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$netease$snailread$enumeration$LoginType[LoginType.MOBILE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$netease$snailread$enumeration$LoginType[LoginType.WECHAT.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$netease$snailread$enumeration$LoginType[LoginType.SINA.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
    }
}
