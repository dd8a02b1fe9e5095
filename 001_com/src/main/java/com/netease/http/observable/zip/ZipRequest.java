package com.netease.http.observable.zip;

import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.http.core.zip.ZipCall;
import com.netease.http.core.zip.ZipFunction;

import g.j_2;
import g.q;

public class ZipRequest<X, Y, Z> implements ZipCall<X, Y, Z> {
    private j_2<X> first;
    private j_2<Y> second;
    private q subscription;
    ZipFunction<X, Y, Z> function;

    public ZipRequest<X, Y, Z> setFirst(j_2<X> first) {
        this.first = first;
        return this;
    }

    public ZipRequest<X, Y, Z> setSecond(j_2<Y> second) {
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

        subscription = j_2.a(first, second, new ZipFunc(this))
                .b(g.h.a_2.e())
                .a(g.a.b.a_2.a())
                .b(new ZipResultSubscriber<>(this, callback));
        return this;
    }

    @Override
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
