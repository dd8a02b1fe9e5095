package com.netease.pushservice.event;

/**
 * 推送服务事件的处理者。
 */
public interface EventHandler {
    void processEvent(Event event);
}
