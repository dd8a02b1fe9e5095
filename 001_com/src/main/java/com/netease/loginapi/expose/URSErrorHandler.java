package com.netease.loginapi.expose;

import android.content.Context;

/**
 * A global handler for one type of error; returning true stops the error from reaching the call's
 * callback.
 */
public interface URSErrorHandler {
    int getErrorType();

    boolean handle(Context context, URSAPI api, int errorType, int errorCode, Object response);
}
