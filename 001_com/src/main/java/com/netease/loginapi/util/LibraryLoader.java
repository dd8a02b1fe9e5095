package com.netease.loginapi.util;

import android.content.Context;

/**
 * Loads a native library of the SDK when the app ships one; without it the SDK runs on its Java
 * parts only.
 */
public class LibraryLoader {

    public static boolean load(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Trace.p(LibraryLoader.class, "library %s not loaded: %s", name, e.getMessage());
            return false;
        }
    }
}
