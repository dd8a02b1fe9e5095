/*
 * Saves a SharedPreferences edit with apply, looked up once by reflection, and falls back to
 * commit when the Editor has no apply method or invoking it throws.
 */
package com.netease.snailread.prefs;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    private static final Method applyMethod = findApplyMethod();
    private static Method findApplyMethod() {
        Method method = null;
        try {
            method = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
        return method;
    }

    public static boolean applyOrCommit(SharedPreferences.Editor edit) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(edit);
                return true;
            } catch (InvocationTargetException ignore) {
                ignore.printStackTrace();
            } catch (IllegalAccessException ignore) {
                ignore.printStackTrace();
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        // Only this path can return false; a successful apply always reports true.
        return edit.commit();
    }

}
