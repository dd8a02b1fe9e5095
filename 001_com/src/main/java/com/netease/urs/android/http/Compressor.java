package com.netease.urs.android.http;

import java.io.IOException;

/**
 * Compresses a request body; its name goes into the Content-Encoding header.
 */
public interface Compressor {
    String getEncoding();

    byte[] compress(byte[] data) throws IOException;
}
