package com.netease.http.observable;

import com.netease.http.core2.ApiException;
import com.netease.netparse.response.ResponseEntity;

import g.c.g_2;

class ResponseMapper<S> implements g_2 {
    final ApiRequest<S> request;

    ResponseMapper(ApiRequest<S> request) {
        this.request = request;
    }

    @Override
    public Object call(Object responseEntity) {
        return transform((ResponseEntity) responseEntity);
    }

    public S transform(ResponseEntity response) {
        S result = null;
        if (request.converter != null) {
            if (!response.isSuccess()) {
                throw ApiException.create(response);
            }
            try {
                result = request.converter.convert(response);
            } catch (Error e) {
                throw ApiException.create(e);
            }
        }
        return result;
    }
}
