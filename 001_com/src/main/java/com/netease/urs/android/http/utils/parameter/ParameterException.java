package com.netease.urs.android.http.utils.parameter;

/** A field could not be read while turning an object into request parameters. */
public class ParameterException extends Exception {
    public ParameterException(Throwable cause) {
        super(cause);
    }
}
