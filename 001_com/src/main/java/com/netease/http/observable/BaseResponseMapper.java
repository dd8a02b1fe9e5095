/*
 * Maps each ResponseEntity of an ApiRequestBase to the caller's type using that request's
 * converter.
 */
package com.netease.http.observable;

import com.netease.http.core2.ApiException;
import com.netease.netparse.response.ResponseEntity;

import rx.functions.Func1;

class BaseResponseMapper<S> implements Func1 {
    final ApiRequestBase<S> request;

    BaseResponseMapper(ApiRequestBase<S> request) {
        this.request = request;
    }

    @Override
    public Object call(Object responseEntity) {
        return transform((ResponseEntity) responseEntity);
    }

    public S transform(ResponseEntity response) {
        S result = null;
        if (request.converter != null) {
            // A failed response becomes an ApiException carrying its code and message, which ends
            // the stream in onError.
            if (!response.isSuccess()) {
                throw ApiException.create(response);
            }
            // Only Errors from the converter are wrapped, as code -2 or -1; exceptions pass
            // through as thrown.
            try {
                result = request.converter.convert(response);
            } catch (Error e) {
                throw ApiException.create(e);
            }
        }
        return result;
    }
}
