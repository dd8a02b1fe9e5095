package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.NameValuePair;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form fields sent as application/x-www-form-urlencoded in the given charset.
 */
public class UrlEncodedFormEntity implements HttpEntity {
    private final String charset;
    private final String content;

    public UrlEncodedFormEntity(List<NameValuePair> pairs, String charset) throws IOException {
        this.charset = charset == null ? "utf-8" : charset;
        this.content = format(pairs, this.charset);
    }

    public static String format(List<NameValuePair> pairs, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        }
        return sb.toString();
    }

    @Override
    public byte[] getContent() throws IOException {
        return content.getBytes(charset);
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + charset;
    }

    @Override
    public String getContentEncoding() {
        return null;
    }

    @Override
    public String toString() {
        return content;
    }
}
