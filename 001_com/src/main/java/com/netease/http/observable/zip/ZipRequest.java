/*
 * Runs two Observables together and merges their emissions pairwise through a ZipFunction into one
 * result for a ResultCallback2. Both sources must be set before subscribe; the function is
 * optional. Work runs on the io scheduler and callbacks run on the Android main thread. cancel
 * unsubscribes the latest subscription.
 */
package com.netease.http.observable.zip;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.http.core.zip.ZipCall;
import com.netease.http.core.zip.ZipFunction;

import rx.Observable;
import rx.Subscription;

public class ZipRequest<X, Y, Z> implements ZipCall<X, Y, Z> {
    private Observable<X> first;
    private Observable<Y> second;
    private Subscription subscription;
    ZipFunction<X, Y, Z> function;

    public ZipRequest<X, Y, Z> setFirst(Observable<X> first) {
        this.first = first;
        return this;
    }

    public ZipRequest<X, Y, Z> setSecond(Observable<Y> second) {
        this.second = second;
        return this;
    }

    public ZipRequest<X, Y, Z> setFunction(ZipFunction<X, Y, Z> function) {
        this.function = function;
        return this;
    }

    public ZipCall<X, Y, Z> subscribe(ResultCallback2<Z, ErrorInfo> callback) {
        if (first == null || second == null) {
            throw new IllegalStateException("must call Request api first");
        }

        // Observable.zip emits once per pair, e.g. the first item of each source together; an
        // error from either source ends the whole stream in onError.
        subscription = Observable.zip(first, second, new ZipFunc(this))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ZipResultSubscriber<>(this, callback));
        return this;
    }

    @Override
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
