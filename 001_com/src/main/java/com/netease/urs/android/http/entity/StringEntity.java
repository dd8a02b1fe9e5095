package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.Compressor;
import com.netease.urs.android.http.HttpEntity;

import java.io.IOException;

/**
 * A text body in the given charset (UTF-8 by default), optionally compressed.
 */
public class StringEntity implements HttpEntity {
    private final String content;
    private final String charset;
    private String contentType;
    private Compressor compressor;

    public StringEntity(String content) {
        this(content, "utf-8");
    }

    public StringEntity(String content, String charset) {
        this.content = content == null ? "" : content;
        this.charset = charset == null ? "utf-8" : charset;
        this.contentType = "text/plain; charset=" + this.charset;
    }

    public StringEntity setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public StringEntity enableCompress(Compressor compressor) {
        this.compressor = compressor;
        return this;
    }

    @Override
    public byte[] getContent() throws IOException {
        byte[] bytes = content.getBytes(charset);
        return compressor == null ? bytes : compressor.compress(bytes);
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getContentEncoding() {
        return compressor == null ? null : compressor.getEncoding();
    }

    @Override
    public String toString() {
        return content;
    }
}
