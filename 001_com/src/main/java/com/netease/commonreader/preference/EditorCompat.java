/*
 * Saves SharedPreferences edits with apply when Editor has that method and falls back to commit
 * otherwise. The method is looked up once by reflection when the class loads.
 */
package com.netease.commonreader.preference;

import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {
    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<Editor> cls = Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
        return null;
    }

    public static boolean applyOrCommit(Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                // apply gives no result, so true is returned as soon as the call finishes.
                return true;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when apply is missing or its reflective call threw, so the edit is still
        // written.
        return editor.commit();
    }
}
