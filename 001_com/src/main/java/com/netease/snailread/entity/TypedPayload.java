/*
 * Pairs an integer type code with an arbitrary value, both fixed at construction; getData returns
 * the same value as getValue.
 */
package com.netease.snailread.entity;

public class TypedPayload {
    private int type;
    private Object value;

    public TypedPayload(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public Object getData() {
        return getValue();
    }
}
