package com.netease.http.observable;

import com.netease.http.core2.CancelableRequest;
import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.netparse.response.ResponseEntity;

import g.j_2;
import g.q;

public class ApiRequest<S> implements CancelableRequest {
    private j_2<? extends ResponseEntity> observable;
    Converter2<ResponseEntity, S> converter;
    private q subscription;

    protected void setObservable(j_2<? extends ResponseEntity> observable) {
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
        subscription = observable.a(new ResponseMapper<>(this))
                .b(g.h.a_2.e())
                .a(g.a.b.a_2.a())
                .b(new ResultSubscriber<>(this, callback));
        return this;
    }

    @Override
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
