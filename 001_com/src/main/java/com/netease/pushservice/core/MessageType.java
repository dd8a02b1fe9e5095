package com.netease.pushservice.core;

/**
 * 推送服务与服务器之间的消息种类（即 MQTT 主题的类型部分），以及服务广播给应用的系统事件。
 */
public enum MessageType {
    register,
    registerack,
    bind,
    reg_bind,
    bindack,
    cancel_bind,
    cancel_bindack,
    ordinary,
    ordinaryack,
    reportInfo,
    reportInfoack,
    specify,
    attachment,
    broadcast,
    ack,
    ping,
    pong,
    verify,
    reconnect,
    reconnect2,
    reconnect2_ack,
    uninstall,
    uninstallack,
    service_connect,
    service_connect_failed,
    service_disconnect,
    service_send_failed,
    service_heartbeat_failed
}
