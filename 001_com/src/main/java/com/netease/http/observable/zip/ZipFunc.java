package com.netease.http.observable.zip;

import com.netease.http.core2.ApiException;

import g.c.h;

class ZipFunc implements h {
    final ZipRequest request;

    ZipFunc(ZipRequest request) {
        this.request = request;
    }

    @Override
    public Object a(Object first, Object second) {
        Object result = null;
        if (request.function != null) {
            try {
                result = request.function.apply(first, second);
            } catch (Error e) {
                throw ApiException.create(e);
            }
        }
        return result;
    }
}
