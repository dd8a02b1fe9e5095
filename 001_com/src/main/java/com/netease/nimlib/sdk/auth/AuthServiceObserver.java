package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.observer.ObserverInterface;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.List;

/**
 * In each method, register true adds the observer and false removes it. The observer receives the
 * typed value each time that notification fires.
 */
@ObserverInterface
public interface AuthServiceObserver {

    /**
     * 其他客户端接入信息变化通知
     *
     * @param observer 其他客户端接入信息观察者
     * @param register 是否注册观察者标识
     */
    void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register);

    /**
     * 同步完成通知
     *
     * @param observer 同步完成通知观察者
     * @param register 是否注册观察者标识
     */
    void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register);

    /**
     * 在线状态观察者
     *
     * @param observer 在线状态观察者
     * @param register 是否注册观察者标识
     */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);

}
