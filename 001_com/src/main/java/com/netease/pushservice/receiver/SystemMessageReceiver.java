package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;

import org.json.JSONObject;

/**
 * 收推送服务的广播，交给一个处理者。按种类注册的（setType）只收该种类的系统事件；
 * 按请求注册的（setId）只收带该 msgId 的应答，收到后不再处理后续广播。
 */
public class SystemMessageReceiver extends BroadcastReceiver {
    private EventHandler handler;
    private String id;
    private String type;
    private boolean done;

    public void setHandler(EventHandler handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler == null || done) {
            return;
        }
        String topic = intent.getStringExtra("topic");
        String message = intent.getStringExtra("message");
        if (type != null) {
            if (type.equalsIgnoreCase(topic)) {
                handler.processEvent(new Event(EventType.fromTopic(topic), topic, message));
            }
        } else if (id != null && id.equals(msgIdOf(message))) {
            done = true;
            handler.processEvent(new Event(null, topic, message));
        }
    }

    private static String msgIdOf(String message) {
        try {
            return new JSONObject(message).optString("msgId", null);
        } catch (Exception e) {
            return null;
        }
    }
}
