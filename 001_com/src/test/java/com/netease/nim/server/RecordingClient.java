package com.netease.nim.server;

import com.netease.nimlib.protocol.data.base.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * A second client logged in to the IM server stand-in: the peer side in the tests. It records what
 * the server pushes to it.
 */
public class RecordingClient implements ImServer.Client {
    public final List<Property> messages = new ArrayList<>();
    public final List<ImServer.Channel> incomingCalls = new ArrayList<>();
    public final List<String> records = new ArrayList<>();
    public final List<Long> hangUps = new ArrayList<>();
    public final List<Integer> controls = new ArrayList<>();
    public boolean kicked;

    @Override
    public void onMessage(Property message) {
        messages.add(message);
    }

    @Override
    public void onKickout() {
        kicked = true;
    }

    @Override
    public void onIncomingCall(ImServer.Channel channel) {
        incomingCalls.add(channel);
    }

    @Override
    public void onCalleeAck(long chatId, String account, boolean agree) {
    }

    @Override
    public void onHangUp(long chatId, String account) {
        hangUps.add(chatId);
    }

    @Override
    public void onControl(long chatId, String account, int command) {
        controls.add(command);
    }

    @Override
    public void onCallRecord(String recordJson) {
        records.add(recordJson);
    }

    /** Sends a text message from this client's account. */
    public static Property text(String from, String to, String text) {
        Property property = new Property();
        property.put(0, 0);
        property.put(1, to);
        property.put(2, from);
        property.put(3, text);
        property.put(7, System.currentTimeMillis());
        property.put(8, 0);
        property.put(11, java.util.UUID.randomUUID().toString());
        return property;
    }
}
