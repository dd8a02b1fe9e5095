package com.netease.nimlib.observer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个观察者接口：其 observeXxx(Observer, boolean) 方法注册/注销观察者，
 * 事件由 ObserverDispatcher 按 "接口名/方法名" 分发。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ObserverInterface {
}
