/*
 * Holds loose values under integer keys for passing several arguments as one object. Key 1001 is
 * used for a boolean flag.
 */
package com.netease.snailread.bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数映射包
 */
public class ParamBundle {

    Map<Integer, Object> values;

    public ParamBundle() {
        values = new HashMap<>();
    }

    /**
     * The arguments are numbered from 1, so new ParamBundle(a, b) stores a under 1 and b under 2.
     */
    public ParamBundle(Object... params) {
        this.values = new HashMap<>();
        int i = 1;
        for (Object item : params) {
            values.put(i++, item);
        }
    }

    public void put(int key, Object value) {
        values.put(key, value);
    }

    public Object get(int key) {
        return values.containsKey(key) ? values.get(key) : null;
    }

    public void setFlagEnabled() {
        values.put(1001, true);
    }

    public boolean isFlagEnabled() {
        if (values.containsKey(1001)) {
            return (boolean) values.get(1001);
        }
        return false;
    }
}
