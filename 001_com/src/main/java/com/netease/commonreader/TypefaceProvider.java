/*
 * Supplies bold, italic and default typefaces, plus a typeface looked up by name.
 */
package com.netease.commonreader;

import android.graphics.Typeface;

public interface TypefaceProvider {

    Typeface getBoldTypeface();

    Typeface getDefaultTypeface();

    Typeface getItalicTypeface();

    Typeface getTypeface(String name);
}
