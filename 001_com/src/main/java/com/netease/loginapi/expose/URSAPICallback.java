package com.netease.loginapi.expose;

/**
 * The app's callback for URS API calls. onError gets the error type (URSException.*_EXCEPTION),
 * its code and the server's answer (or the message).
 */
public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object tag);

    void onError(URSAPI api, int errorType, int errorCode, Object response, Object tag);
}
