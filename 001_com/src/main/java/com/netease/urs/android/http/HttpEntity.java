package com.netease.urs.android.http;

import java.io.IOException;

/**
 * A request body: its bytes, their content type and, when compressed, the content encoding.
 */
public interface HttpEntity {
    byte[] getContent() throws IOException;

    String getContentType();

    /** The Content-Encoding of the bytes, or null when they are sent as they are. */
    String getContentEncoding();
}
