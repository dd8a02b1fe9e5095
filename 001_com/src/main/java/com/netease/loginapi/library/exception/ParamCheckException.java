package com.netease.loginapi.library.exception;

/** A call argument that the client refuses before anything is sent, such as an empty field. */
public class ParamCheckException extends Exception {
    public ParamCheckException(String message) {
        super(message);
    }
}
