/*
 * Delivers a request's success value, or its error value, to the caller.
 */
package com.netease.http.core2;

public interface ResultCallback2<S,F> {
    void onSuccess(S data);
    void onError(F err);
}
