package com.netease.snailread.activity;

import com.netease.snailread.enumeration.LoginType;

// Case numbers used when switching over LoginType.
/**
 * Maps each LoginType ordinal to a case label from 1 to 4. Constants not listed here stay 0.
 */
class LoginTypeSwitchMap {
    static final int[] SWITCH_MAP = new int[LoginType.values().length];
    // The same table under the compiler's own name for it.
    static final int[] $SwitchMap$com$netease$snailread$enumeration$LoginType = SWITCH_MAP;

    static {
        // If a constant is missing from LoginType at runtime, only that slot is skipped and the
        // rest still fill.
        try {
            SWITCH_MAP[LoginType.URS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.MOBILE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.WECHAT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.SINA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
