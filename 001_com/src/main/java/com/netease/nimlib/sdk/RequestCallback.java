package com.netease.nimlib.sdk;

/**
 * 异步请求的回调：成功带结果，失败带错误码，异常带 Throwable。
 */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
