package com.netease.nis.bugrpt.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers of the crash reporter.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** At most max characters; null stays null. */
    public static String truncate(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max);
    }

    /** The report data as Base64 of its UTF-8 bytes, without line breaks ("isencoded" 1). */
    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
