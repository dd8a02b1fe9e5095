package com.netease.pushservice.event;

/**
 * 应用可以监听的推送服务事件。
 */
public enum EventType {
    SERVICE_BIND,
    SERVICE_UNBOUND,
    SERVICE_CONNECT,
    SERVICE_DISCONNECT,
    SERVICE_CONNECT_FAILED,
    SERVICE_SEND_FAILED,
    SERVICE_HEARTBEAT_FAILED,
    REGISTER,
    BIND_ACCOUNT,
    CANCEL_BIND_ACCOUNT,
    SEND_MESSAGE,
    REPORT_INFORMATION,
    OFFLINE_MESSAGE;

    /**
     * 服务广播系统事件时用的消息种类名（service_connect 等）对应的事件
     */
    public static EventType fromTopic(String topic) {
        if (topic == null) {
            return null;
        }
        for (EventType type : values()) {
            if (type.name().equalsIgnoreCase(topic)) {
                return type;
            }
        }
        return null;
    }
}
