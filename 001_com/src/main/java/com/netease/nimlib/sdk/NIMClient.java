package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.SdkRuntime;
import com.netease.nimlib.annotation.ServiceInterface;
import com.netease.nimlib.auth.AuthServiceImpl;
import com.netease.nimlib.avchat.AVChatService;
import com.netease.nimlib.avchat.AVChatServiceImpl;
import com.netease.nimlib.filepath.PathProvider;
import com.netease.nimlib.message.MsgServiceImpl;
import com.netease.nimlib.observer.ObserverDispatcher;
import com.netease.nimlib.observer.ObserverInterface;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 入口：初始化，取各服务接口的实现，通知栏开关。
 * 观察者接口（@ObserverInterface / @ServiceInterface 且只有 observeXxx 方法）由 ObserverDispatcher 实现。
 */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    static {
        services.put(AuthService.class, new AuthServiceImpl());
        services.put(MsgService.class, new MsgServiceImpl());
        services.put(AVChatService.class, new AVChatServiceImpl());
    }

    /**
     * 初始化（每个进程一次，先于任何观察者注册；观察者注册表从空开始）；带有效的登录信息时自动登录
     */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        if (options == null) {
            options = SDKOptions.DEFAULT;
        }
        ObserverDispatcher.clear();
        SdkRuntime.init(context, options.appKey, options);
        PathProvider.getInstance().init(options.sdkStorageRootPath);
        if (info != null && info.valid()) {
            getService(AuthService.class).login(info);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            if (clazz.isAnnotationPresent(ObserverInterface.class) || clazz.isAnnotationPresent(ServiceInterface.class)) {
                service = ObserverDispatcher.createObserverService(clazz);
                services.put(clazz, service);
            } else {
                throw new IllegalArgumentException("no service for " + clazz.getName());
            }
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return SdkRuntime.getStatus();
    }

    public static void toggleNotification(boolean on) {
        SdkRuntime.setNotificationEnabled(on);
    }
}
