package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

/**
 * A header; two headers are equal when name (ignoring case) and value are equal.
 */
public class BasicHttpHeader implements Header {
    private final String name;
    private final String value;

    public BasicHttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Header)) {
            return false;
        }
        Header other = (Header) o;
        return name != null && name.equalsIgnoreCase(other.getName())
                && (value == null ? other.getValue() == null : value.equals(other.getValue()));
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.toLowerCase().hashCode()) * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
