package com.netease.nimlib.observer;

import com.netease.nimlib.message.MessageImpl;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 观察者的注册表与事件分发。观察者接口（@ObserverInterface）的每个 observeXxx(Observer, boolean)
 * 方法对应一个事件名 "接口简单名/方法名"：register 为 true 时加入，为 false 时移除。
 * 同一观察者重复注册只保留一份。
 */
public final class ObserverDispatcher {
    private static final ConcurrentHashMap<String, List<Observer>> observers = new ConcurrentHashMap<>();

    public static String eventName(Class<?> observerInterface, String method) {
        return observerInterface.getSimpleName() + "/" + method;
    }

    public static void observe(String event, Observer observer, boolean register) {
        if (observer == null) {
            return;
        }
        List<Observer> list = observers.get(event);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            List<Observer> old = observers.putIfAbsent(event, list);
            if (old != null) {
                list = old;
            }
        }
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    /** 新的一次初始化（新进程）从空的注册表开始 */
    public static void clear() {
        observers.clear();
    }

    public static int observerCount(String event) {
        List<Observer> list = observers.get(event);
        return list == null ? 0 : list.size();
    }

    @SuppressWarnings("unchecked")
    public static void notifyObservers(String event, Object data) {
        List<Observer> list = observers.get(event);
        if (list == null) {
            return;
        }
        for (Observer observer : new ArrayList<>(list)) {
            observer.onEvent(data);
        }
    }

    public static void notifyObservers(Class<?> observerInterface, String method, Object data) {
        notifyObservers(eventName(observerInterface, method), data);
    }

    /**
     * 观察者接口的实现：observeXxx 调用变为注册/注销
     */
    @SuppressWarnings("unchecked")
    public static <T> T createObserverService(final Class<T> clazz) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return clazz.getName() + "@proxy";
                    }
                }
                if (args != null && args.length == 2 && args[1] instanceof Boolean) {
                    observe(eventName(clazz, method.getName()), (Observer) args[0], (Boolean) args[1]);
                }
                return null;
            }
        });
    }

    public static void notifyReceivedMessages(List<MessageImpl> messages) {
        notifyObservers(MsgServiceObserve.class, "observeReceiveMessage", new ArrayList<IMMessage>(messages));
    }

    public static void notifyMessageStatus(MessageImpl message) {
        notifyObservers(MsgServiceObserve.class, "observeMsgStatus", message);
    }

    public static void notifyRecentContact(RecentContact contact) {
        List<RecentContact> contacts = new ArrayList<>(1);
        contacts.add(contact);
        notifyObservers(MsgServiceObserve.class, "observeRecentContact", contacts);
    }
}
