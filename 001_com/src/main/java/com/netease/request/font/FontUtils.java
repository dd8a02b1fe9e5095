/*
 * Static helpers that turn a font name or path into a Typeface and apply a typeface across a view
 * tree.
 */
package com.netease.request.font;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.http.cache.CacheManager;

import java.io.File;

public class FontUtils {
    public static String fontsArchive = "fonts.zip";
    public static String defaultFontArchive = "HYQH70.zip";
    private static boolean ready = false;

    public static boolean isReady() {
        return ready;
    }

    public static String resolveFontPath(String nameOrPath) {
        // Paths that start with the file separator are used as given; a bare name such as Foo
        // becomes the fonts directory plus Foo.ttf.
        return !nameOrPath.startsWith(File.separator) ? CacheManager.getDataFontsPath() + nameOrPath + ".ttf" : nameOrPath;
    }

    public static synchronized Typeface loadTypeface(String nameOrPath) {
        Typeface typeface = null;
        String fontPath = resolveFontPath(nameOrPath);
        File fontFile = new File(fontPath);
        // Returns null when the file is missing; Typeface.createFromFile can still throw for a
        // file it cannot read, which FontManager catches.
        if (fontFile.exists()) {
            typeface = Typeface.createFromFile(fontPath);
        }
        return typeface;
    }

    public static void applyTypeface(View v, Typeface typeface) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                // Recurses into every child but changes only TextView leaves, skipping any that
                // already use this typeface. Each level catches its own exceptions, so one failing
                // child does not stop its siblings.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyTypeface(child, typeface);
                }
            } else if (v instanceof TextView) {
                if (((TextView) v).getTypeface() != typeface) {
                    ((TextView) v).setTypeface(typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FontChangeListener {
    }
}
