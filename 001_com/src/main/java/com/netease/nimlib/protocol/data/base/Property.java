package com.netease.nimlib.protocol.data.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 协议数据：整数 key 到字符串值的表。消息用的 key 见 MessageReceiver。
 */
public class Property implements Serializable {
    private final Map<Integer, String> values = new HashMap<>();

    public void put(int key, String value) {
        values.put(key, value);
    }

    public void put(int key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void put(int key, long value) {
        values.put(key, String.valueOf(value));
    }

    public String get(int key) {
        return values.get(key);
    }

    public boolean has(int key) {
        return values.containsKey(key);
    }

    public int getInteger(int key) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (Exception e) {
            return 0;
        }
    }

    public long getLong(int key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (Exception e) {
            return 0L;
        }
    }

    public Property copy() {
        Property property = new Property();
        property.values.putAll(values);
        return property;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
