package com.netease.urs.android.http.utils.parameter.library;

/**
 * An object whose fields are sent as request parameters.
 */
public interface Parameterizable {
    /** True to send fields whose value is null too (as empty text). */
    boolean addNullValue();
}
