package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.annotation.ServiceInterface;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

/**
 * 用户资料更新通知观察者
 */
@ServiceInterface
public interface UserServiceObserve {
    /**
     * 监听用户资料更新通知
     *
     * @param observer 通知回调
     * @param register 注册或注销
     */
    void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register);
}
