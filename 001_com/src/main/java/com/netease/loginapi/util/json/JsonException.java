package com.netease.loginapi.util.json;

/** An answer that is not the JSON the SDK expects. */
public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
