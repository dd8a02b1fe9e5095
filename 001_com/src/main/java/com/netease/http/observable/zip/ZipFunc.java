/*
 * Combines the paired emissions of a ZipRequest through its ZipFunction, and returns null when no
 * function is set.
 */
package com.netease.http.observable.zip;

import com.netease.http.core2.ApiException;

import rx.functions.Func2;

class ZipFunc implements Func2 {
    final ZipRequest request;

    ZipFunc(ZipRequest request) {
        this.request = request;
    }

    @Override
    public Object call(Object first, Object second) {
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
