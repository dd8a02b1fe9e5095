package com.netease.nimlib.sdk;

/**
 * 异步调用的结果，调用方设置回调取结果。
 */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
