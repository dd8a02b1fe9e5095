package com.netease.loginapi.library.exception;

/** An answer of the server that is not in the expected form. */
public class ServerResponseException extends Exception {
    private final int code;

    public ServerResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
