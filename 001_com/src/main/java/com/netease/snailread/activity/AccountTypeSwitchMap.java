/*
 * Fills a table, indexed by LoginType ordinal, with fixed case numbers 1 to 6 in the order SINA,
 * WECHAT, MOBILE, URS, TENCENT, DEVICE; the static initializer fills it once, when the class is
 * first used.
 */
package com.netease.snailread.activity;

import com.netease.snailread.enumeration.LoginType;

// Maps LoginType constants to switch case indexes
class AccountTypeSwitchMap {
    /**
     * Sized to the enum's constant count at run time, so any constant not assigned below keeps the
     * default 0.
     */
    static final int[] SWITCH_MAP =
            new int[LoginType.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError only for that entry; that slot stays 0 and the later entries are still
        // filled.
        try {
            SWITCH_MAP[LoginType.SINA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.WECHAT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.MOBILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.URS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.TENCENT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[LoginType.DEVICE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
