package com.netease.nrtc.engine.rawapi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the NRTC key/value parameters (see IRtcEngine).
 */
public class RtcParameters {
    private final Map<String, Object> values = new HashMap<>();

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setObject(String key, Object value) {
        values.put(key, value);
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public int getInteger(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> keys() {
        return values.keySet();
    }

    public void putAll(RtcParameters other) {
        if (other != null) {
            values.putAll(other.values);
        }
    }
}
