/*
 * Runs one Observable of ResponseEntity, converts each response and hands the result to a
 * ResultCallback2. setObservable must be called before subscribe. subscribe maps responses through
 * ResponseMapper on the RxJava io scheduler and calls back on the Android main thread via
 * ResultSubscriber.
 */
package com.netease.http.observable;

import com.netease.http.core2.CancelableRequest;
import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.netparse.response.ResponseEntity;

import rx.Observable;
import rx.Subscription;

public class ApiRequest<S> implements CancelableRequest {
    private Observable<? extends ResponseEntity> observable;
    /**
     * Package-visible so ResponseMapper can read it; when it is null, every response maps to null
     * and its success flag is never checked.
     */
    Converter2<ResponseEntity, S> converter;
    private Subscription subscription;

    protected void setObservable(Observable<? extends ResponseEntity> observable) {
        this.observable = observable;
    }

    public ApiRequest<S> setConverter(Converter2<ResponseEntity, S> converter) {
        this.converter = converter;
        return this;
    }

    public ApiRequest<S> subscribe(ResultCallback2<S, ErrorInfo> callback) {
        if (observable == null) {
            throw new IllegalStateException("must call Request api first");
        }
        // Each call replaces the stored subscription, so cancel stops only the latest one.
        subscription = observable.map(new ResponseMapper<>(this))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber<>(this, callback));
        return this;
    }

    @Override
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
