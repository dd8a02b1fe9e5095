package com.netease.nim.server;

import com.netease.nimlib.protocol.data.base.Property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for the NetEase IM cloud server behind the NIM SDK (outside the app, not served): an
 * in-process replacement that keeps accounts, their messages and sessions, and the audio/video call
 * channels. A client logs in with a Client that receives what the server pushes (messages, call
 * events, call records). Messages use the SDK's Property form (keys as in MessageReceiver: 0 session
 * type, 1 to, 2 from, 3 body, 7 time, 8 type, 10 attach, 11 uuid).
 *
 * Tests play the other side through the same calls: log a second Client in as the peer, send as the
 * peer, answer or hang up a call as the peer.
 */
public final class ImServer {

    /** What the server pushes to a logged-in client. */
    public interface Client {
        void onMessage(Property message);

        void onKickout();

        void onIncomingCall(Channel channel);

        void onCalleeAck(long chatId, String account, boolean agree);

        void onHangUp(long chatId, String account);

        void onControl(long chatId, String account, int command);

        void onCallRecord(String recordJson);
    }

    /** A call channel between a caller and a callee, or a named room. */
    public static final class Channel {
        public final long chatId;
        public final String name;
        public final int type;
        public final String caller;
        public final String callee;
        public final Map<String, Long> uids = new LinkedHashMap<>();
        public final long createTime;
        long acceptTime;
        boolean ended;

        Channel(long chatId, String name, int type, String caller, String callee) {
            this.chatId = chatId;
            this.name = name;
            this.type = type;
            this.caller = caller;
            this.callee = callee;
            this.createTime = System.currentTimeMillis();
        }

        public boolean isAccepted() {
            return acceptTime > 0;
        }

        public boolean isEnded() {
            return ended;
        }
    }

    public static final int OK = 200;
    public static final int PASSWORD_ERROR = 302;
    public static final int NOT_FOUND = 404;
    public static final int PARAM_ERROR = 414;
    public static final int NOT_LOGGED_IN = 403;

    private static final ImServer instance = new ImServer();

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Client> online = new HashMap<>();
    private final List<Property> messages = new ArrayList<>();
    private final Map<Long, Channel> channels = new LinkedHashMap<>();
    private final Map<String, Long> rooms = new HashMap<>();
    private long nextChatId = 1000;
    private long nextUid = 1;

    public static ImServer getInstance() {
        return instance;
    }

    /** Drops all state (between tests). */
    public synchronized void reset() {
        tokens.clear();
        online.clear();
        messages.clear();
        channels.clear();
        rooms.clear();
    }

    /** Registers an account with its token; an account never registered accepts any non-empty token. */
    public synchronized void registerAccount(String account, String token) {
        tokens.put(account, token);
    }

    /** Logs a client in; a client already online for the account is kicked out. */
    public int login(String account, String token, Client client) {
        Client old;
        synchronized (this) {
            if (account == null || account.isEmpty() || token == null || token.isEmpty() || client == null) {
                return PARAM_ERROR;
            }
            String expected = tokens.get(account);
            if (expected != null && !expected.equals(token)) {
                return PASSWORD_ERROR;
            }
            old = online.put(account, client);
        }
        if (old != null && old != client) {
            old.onKickout();
        }
        return OK;
    }

    public synchronized void logout(String account, Client client) {
        if (online.get(account) == client) {
            online.remove(account);
        }
    }

    public synchronized boolean isOnline(String account) {
        return online.containsKey(account);
    }

    /** The account's message history (sent and received), oldest first. */
    public synchronized List<Property> history(String account) {
        List<Property> list = new ArrayList<>();
        for (Property message : messages) {
            if (account.equals(message.get(2)) || account.equals(message.get(1))) {
                list.add(message.copy());
            }
        }
        return list;
    }

    /** Stores a message from a logged-in sender and delivers it to the receiver if online. */
    public int send(Property message) {
        Client receiver;
        Property stored;
        synchronized (this) {
            String from = message.get(2);
            String to = message.get(1);
            if (from == null || !online.containsKey(from)) {
                return NOT_LOGGED_IN;
            }
            if (to == null || to.isEmpty()) {
                return PARAM_ERROR;
            }
            stored = message.copy();
            messages.add(stored);
            receiver = to.equals(from) ? null : online.get(to);
        }
        if (receiver != null) {
            receiver.onMessage(stored.copy());
        }
        return OK;
    }

    private long uid(Channel channel, String account) {
        Long uid = channel.uids.get(account);
        if (uid == null) {
            uid = nextUid++;
            channel.uids.put(account, uid);
        }
        return uid;
    }

    /** A one-to-one call: opens a channel and rings the callee if online. */
    public Channel call(String caller, String callee, int type) {
        Channel channel;
        Client target;
        synchronized (this) {
            if (caller == null || !online.containsKey(caller)) {
                return null;
            }
            long chatId = nextChatId++;
            channel = new Channel(chatId, "call-" + chatId, type, caller, callee);
            uid(channel, caller);
            uid(channel, callee);
            channels.put(chatId, channel);
            target = online.get(callee);
        }
        if (target != null) {
            target.onIncomingCall(channel);
        }
        return channel;
    }

    public synchronized Channel getChannel(long chatId) {
        return channels.get(chatId);
    }

    /** The last channel opened, or null. */
    public synchronized Channel lastChannel() {
        Channel last = null;
        for (Channel channel : channels.values()) {
            last = channel;
        }
        return last;
    }

    /** The callee accepts or rejects; the caller hears the answer. A rejected call ends. */
    public int answer(long chatId, String callee, boolean agree) {
        Channel channel;
        Client caller;
        synchronized (this) {
            channel = channels.get(chatId);
            if (channel == null || channel.ended || !callee.equals(channel.callee)) {
                return NOT_FOUND;
            }
            if (agree) {
                channel.acceptTime = System.currentTimeMillis();
            } else {
                channel.ended = true;
            }
            caller = online.get(channel.caller);
        }
        if (caller != null) {
            caller.onCalleeAck(chatId, callee, agree);
        }
        if (!agree) {
            sendRecords(channel);
        }
        return OK;
    }

    /** Either side hangs up: the other side is told and both get the call record. */
    public int hangUp(long chatId, String account) {
        Channel channel;
        Client other;
        synchronized (this) {
            channel = channels.get(chatId);
            if (channel == null) {
                return NOT_FOUND;
            }
            if (channel.ended) {
                return OK;
            }
            channel.ended = true;
            String peer = account.equals(channel.caller) ? channel.callee : channel.caller;
            other = peer == null ? null : online.get(peer);
        }
        if (other != null) {
            other.onHangUp(chatId, account);
        }
        sendRecords(channel);
        return OK;
    }

    /** A control command (mute, switch mode, busy...) passed to the other side. */
    public int control(long chatId, String account, int command) {
        Channel channel;
        Client other;
        synchronized (this) {
            channel = channels.get(chatId);
            if (channel == null || channel.ended) {
                return NOT_FOUND;
            }
            String peer = account.equals(channel.caller) ? channel.callee : channel.caller;
            other = peer == null ? null : online.get(peer);
            if (command == 9) {
                channel.ended = true;
            }
        }
        if (other != null) {
            other.onControl(chatId, account, command);
        }
        return OK;
    }

    /** Creates a named room; returns its creation time, or -1 when the name is taken. */
    public synchronized long createRoom(String name) {
        if (name == null || rooms.containsKey(name)) {
            return -1;
        }
        long chatId = nextChatId++;
        Channel channel = new Channel(chatId, name, 0, null, null);
        channels.put(chatId, channel);
        rooms.put(name, chatId);
        return channel.createTime;
    }

    /** Joins a named room; null when there is no such room. */
    public synchronized Channel joinRoom(String name, String account) {
        Long chatId = rooms.get(name);
        if (chatId == null) {
            return null;
        }
        Channel channel = channels.get(chatId);
        uid(channel, account);
        return channel;
    }

    /** The accounts of the given uids in the named room. */
    public synchronized Map<String, Long> accountsOf(String name, List<Long> uids) {
        Map<String, Long> map = new HashMap<>();
        Long chatId = rooms.get(name);
        Channel channel = chatId == null ? null : channels.get(chatId);
        if (channel != null) {
            for (Map.Entry<String, Long> entry : channel.uids.entrySet()) {
                if (uids.contains(entry.getValue())) {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return map;
    }

    /** The record of a finished one-to-one call, as the SDK reads it (id 102 answered, 101 missed). */
    static String recordJson(Channel channel) {
        try {
            JSONObject data = new JSONObject();
            data.put("channel", channel.chatId);
            data.put("time", channel.createTime);
            data.put("calltype", channel.type);
            long duration = channel.acceptTime > 0 ? (System.currentTimeMillis() - channel.acceptTime) / 1000 : 0;
            data.put("duration", duration);
            JSONArray ids = new JSONArray();
            ids.put(channel.caller);
            ids.put(channel.callee);
            data.put("ids", ids);
            JSONObject root = new JSONObject();
            root.put("id", channel.acceptTime > 0 ? 102 : 101);
            root.put("data", data);
            return root.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private void sendRecords(Channel channel) {
        if (channel.caller == null) {
            return;
        }
        String json = recordJson(channel);
        List<Client> clients = new ArrayList<>();
        synchronized (this) {
            Client caller = online.get(channel.caller);
            Client callee = online.get(channel.callee);
            if (caller != null) {
                clients.add(caller);
            }
            if (callee != null && callee != caller) {
                clients.add(callee);
            }
        }
        for (Client client : clients) {
            client.onCallRecord(json);
        }
    }
}
