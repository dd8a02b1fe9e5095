/*
 * Forwards the mapped stream of an ApiRequestBase to its callback and turns any error into an
 * ErrorInfo; completion is ignored.
 */
package com.netease.http.observable;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;

import rx.Subscriber;

class BaseResultSubscriber<S> extends Subscriber {
    final ApiRequestBase request;
    final ResultCallback2<S, ErrorInfo> callback;

    BaseResultSubscriber(ApiRequestBase request, ResultCallback2<S, ErrorInfo> callback) {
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
    public void onNext(Object o) {
        if (callback != null) {
            // Unchecked cast: the value is whatever the converter produced, or null without one; a
            // null callback drops every event.
            callback.onSuccess((S) o);
        }
    }
}
