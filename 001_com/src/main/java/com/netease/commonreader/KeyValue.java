/*
 * Mutable string key/value pair; the fields are public, so the getters and direct access see the
 * same values.
 */
package com.netease.commonreader;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
