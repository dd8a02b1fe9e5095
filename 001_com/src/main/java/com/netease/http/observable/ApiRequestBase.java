/*
 * Same request flow as ApiRequest, but this class extends BaseRequest and pairs with
 * BaseResponseMapper and BaseResultSubscriber. A subclass supplies the Observable. subscribe then
 * converts each ResponseEntity on the io scheduler and reports on the Android main thread, and
 * cancel unsubscribes.
 */
package com.netease.http.observable;

import com.netease.http.core2.CancelableRequest;
import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.http.observable.base.BaseRequest;
import com.netease.netparse.response.ResponseEntity;

import rx.Observable;
import rx.Subscription;

public class ApiRequestBase<S> extends BaseRequest implements CancelableRequest {
    private Observable<? extends ResponseEntity> observable;
    /**
     * Read directly by BaseResponseMapper; without a converter, responses are passed on as null
     * and their success flag is never checked.
     */
    Converter2<ResponseEntity, S> converter;
    private Subscription subscription;

    protected void setObservable(Observable<? extends ResponseEntity> observable) {
        this.observable = observable;
    }

    public ApiRequestBase<S> setConverter(Converter2<ResponseEntity, S> converter) {
        this.converter = converter;
        return this;
    }

    public ApiRequestBase<S> subscribe(ResultCallback2<S, ErrorInfo> callback) {
        // Nothing can be subscribed before setObservable has supplied the source.
        if (observable == null) {
            throw new IllegalStateException("must call Request api first");
        }
        subscription = observable.map(new BaseResponseMapper<>(this))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseResultSubscriber<>(this, callback));
        return this;
    }

    @Override
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
