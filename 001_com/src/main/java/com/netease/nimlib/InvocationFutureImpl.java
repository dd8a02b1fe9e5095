package com.netease.nimlib;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/**
 * 一次异步调用的结果：结果先到时存着，等 setCallback 再交付；回调先到时结果一到就交付。
 * abort 之后不再交付。
 */
public final class InvocationFutureImpl<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private boolean delivered;
    private boolean aborted;
    private T result;
    private int code = 200;
    private Throwable exception;

    public static <T> InvocationFutureImpl<T> success(T result) {
        InvocationFutureImpl<T> future = new InvocationFutureImpl<>();
        future.setResult(result);
        return future;
    }

    public static <T> InvocationFutureImpl<T> failed(int code) {
        InvocationFutureImpl<T> future = new InvocationFutureImpl<>();
        future.setFailed(code);
        return future;
    }

    public synchronized void setResult(T value) {
        result = value;
        code = 200;
        complete();
    }

    public synchronized void setFailed(int failCode) {
        code = failCode;
        complete();
    }

    public synchronized void setException(Throwable e) {
        exception = e;
        complete();
    }

    private void complete() {
        done = true;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> requestCallback) {
        callback = requestCallback;
        deliver();
    }

    @Override
    public synchronized boolean abort() {
        aborted = true;
        return !delivered;
    }

    public synchronized boolean isAborted() {
        return aborted;
    }

    private void deliver() {
        if (!done || delivered || aborted || callback == null) {
            return;
        }
        delivered = true;
        if (exception != null) {
            callback.onException(exception);
        } else if (code == 200) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
