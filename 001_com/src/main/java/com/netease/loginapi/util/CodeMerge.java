package com.netease.loginapi.util;

/**
 * Two 16-bit codes kept in one int: the high part and the low part.
 */
public class CodeMerge {

    public static int merge(int high, int low) {
        return (high << 16) | (low & 0xFFFF);
    }

    public static int getHighCode(int code) {
        return (code >>> 16) & 0xFFFF;
    }

    public static int getLowCode(int code) {
        return code & 0xFFFF;
    }
}
