package com.netease.pushservice.event;

/**
 * 推送服务的一次事件：种类、主题与消息内容（JSON 文本）。
 */
public class Event {
    private final EventType type;
    private final String topic;
    private final String message;

    public Event(EventType type, String topic, String message) {
        this.type = type;
        this.topic = topic;
        this.message = message;
    }

    public EventType getType() {
        return type;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }
}
