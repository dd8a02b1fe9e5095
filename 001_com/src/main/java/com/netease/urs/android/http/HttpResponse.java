package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.protocol.StatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The answer of one request: status, headers and the body stream; close() ends the connection.
 */
public class HttpResponse {
    private final HttpURLConnection connection;
    private final StatusLine statusLine;
    private final String charset;
    private InputStream content;

    HttpResponse(HttpURLConnection connection, String charset) throws IOException {
        this.connection = connection;
        this.charset = charset;
        int code = connection.getResponseCode();
        this.statusLine = new StatusLine(code, connection.getResponseMessage());
        this.content = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public Header[] getAllHeaders() {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                headers.add(new BasicHttpHeader(entry.getKey(), value));
            }
        }
        return headers.toArray(new Header[headers.size()]);
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public InputStream getContent() {
        return content;
    }

    /** The whole body as text in the response's (or the configured) charset. */
    public String getContentAsString() throws IOException {
        if (content == null) {
            return "";
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = content.read(buf)) != -1) {
            os.write(buf, 0, n);
        }
        String type = connection.getContentType();
        String cs = charset;
        if (type != null && type.toLowerCase().contains("charset=")) {
            cs = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
        }
        return os.toString(cs == null ? "utf-8" : cs);
    }

    public void close() {
        if (content != null) {
            try {
                content.close();
            } catch (IOException ignored) {
            }
            content = null;
        }
        connection.disconnect();
    }
}
