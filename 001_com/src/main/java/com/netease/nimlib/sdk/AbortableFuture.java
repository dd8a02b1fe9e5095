package com.netease.nimlib.sdk;

/**
 * 可中止的异步调用：abort 之后回调不再收到结果。
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
