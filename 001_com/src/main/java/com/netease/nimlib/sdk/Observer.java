package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * 观察者接口：SDK 的各种通知（在线状态、消息、音视频事件……）通过 onEvent 回调给注册者。
 */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
