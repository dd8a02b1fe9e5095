package com.netease.common;

/**
 * String checks for the code that has no Android TextUtils at hand.
 */
public class StringUtil {

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
