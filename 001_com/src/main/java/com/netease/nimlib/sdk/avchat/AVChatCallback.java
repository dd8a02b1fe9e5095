package com.netease.nimlib.sdk.avchat;

/**
 * 音视频操作的回调。
 */
public interface AVChatCallback<T> {
    void onSuccess(T t);

    void onFailed(int code);

    void onException(Throwable exception);
}
