package com.netease.loginapi.util;

import android.util.Log;

import com.netease.loginapi.NEConfig;

/**
 * Debug trace of the SDK, written only when NEConfig.SDK_DEBUG is on.
 */
public class Trace {

    public static void p(Class<?> clazz, String format, Object... args) {
        if (NEConfig.SDK_DEBUG) {
            String msg;
            try {
                msg = args == null || args.length == 0 ? format : String.format(format, args);
            } catch (Exception e) {
                msg = format;
            }
            Log.d("URS:" + (clazz == null ? "" : clazz.getSimpleName()), String.valueOf(msg));
        }
    }
}
