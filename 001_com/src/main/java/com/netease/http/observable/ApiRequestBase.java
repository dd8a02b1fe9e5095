package com.netease.http.observable;

import com.netease.http.core2.CancelableRequest;
import com.netease.http.core2.Converter2;
import com.netease.http.core2.ErrorInfo;
import com.netease.http.core2.ResultCallback2;
import com.netease.http.observable.base.BaseRequest;
import com.netease.netparse.response.ResponseEntity;

import g.j_2;
import g.q;

public class ApiRequestBase<S> extends BaseRequest implements CancelableRequest {
    private j_2<? extends ResponseEntity> observable;
    Converter2<ResponseEntity, S> converter;
    private q subscription;

    protected void setObservable(j_2<? extends ResponseEntity> observable) {
        this.observable = observable;
    }

    public ApiRequestBase<S> setConverter(Converter2<ResponseEntity, S> converter) {
        this.converter = converter;
        return this;
    }

    public ApiRequestBase<S> subscribe(ResultCallback2<S, ErrorInfo> callback) {
        if (observable == null) {
            throw new IllegalStateException("must call Request api first");
        }
        subscription = observable.a(new BaseResponseMapper<>(this))
                .b(g.h.a_2.e())
                .a(g.a.b.a_2.a())
                .b(new BaseResultSubscriber<>(this, callback));
        return this;
    }

    @Override
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
