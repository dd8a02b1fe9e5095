/*
 * Receives the zipped results of a ZipRequest, casts each one to Z for onSuccess and wraps any
 * error as ErrorInfo; completion is ignored.
 */
package com.netease.http.observable.zip;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;

import rx.Subscriber;

class ZipResultSubscriber<Z> extends Subscriber {
    final ZipRequest request;
    final ResultCallback2<Z, ErrorInfo> callback;

    ZipResultSubscriber(ZipRequest request, ResultCallback2<Z, ErrorInfo> callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (callback != null) {
            callback.onError(ErrorInfo.fromThrowable(e));
        }
    }

    @Override
    public void onNext(Object result) {
        if (callback != null) {
            // Unchecked cast; the value is null when the request has no function, and a null
            // callback drops everything.
            callback.onSuccess((Z) result);
        }
    }
}
