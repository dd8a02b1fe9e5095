package com.netease.urs.android.http;

import java.io.IOException;

/** A request that cannot be sent, such as one without a URL. */
public class InvalidRequestException extends IOException {
    public InvalidRequestException(String message) {
        super(message);
    }
}
