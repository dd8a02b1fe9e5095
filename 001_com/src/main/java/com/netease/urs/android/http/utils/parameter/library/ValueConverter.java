package com.netease.urs.android.http.utils.parameter.library;

/** Turns a field value marked useConverter into its request text. */
public interface ValueConverter {
    String convert(Object value);
}
