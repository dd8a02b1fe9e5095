package com.netease.urs.android.http;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

/**
 * Sends requests over HttpURLConnection with the configured timeouts and headers; the JVM's
 * proxy settings apply.
 */
public class HttpExecutor {
    private HttpConfig config = new HttpConfig();
    private final List<Header> extraHeaders = new ArrayList<Header>();

    public void setConfig(HttpConfig config) {
        this.config = config == null ? new HttpConfig() : config;
    }

    public HttpConfig getConfig() {
        return config;
    }

    /** Headers sent with every later request of this executor; a header already there is kept once. */
    public synchronized HttpExecutor addExtraHeaders(List<Header> headers) {
        if (headers != null) {
            for (Header header : headers) {
                if (!extraHeaders.contains(header)) {
                    extraHeaders.add(header);
                }
            }
        }
        return this;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        if (request == null || request.getUrl() == null || request.getUrl().length() == 0) {
            throw new InvalidRequestException("No URL to request");
        }
        HttpConfig conf = config;
        if (conf.getRequestSigner() != null) {
            conf.getRequestSigner().sign(request);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setConnectTimeout(conf.getConnectTimeout());
        conn.setReadTimeout(conf.getReadTimeout());
        conn.setRequestMethod(request.getMethod().name());
        conn.setInstanceFollowRedirects(true);
        List<Header> all = new ArrayList<Header>(conf.getHeaders());
        synchronized (this) {
            all.addAll(extraHeaders);
        }
        all.addAll(request.getHeaders());
        for (Header header : all) {
            conn.setRequestProperty(header.getName(), header.getValue());
        }
        if (request.isHeaderPrintEnabled()) {
            Log.d("HttpExecutor", request + " " + all);
        }
        try {
            HttpEntity entity = request.getHttpEntity();
            if (entity != null && request.getMethod() == HttpMethod.POST) {
                byte[] body = entity.getContent();
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType());
                }
                if (entity.getContentEncoding() != null) {
                    conn.setRequestProperty("Content-Encoding", entity.getContentEncoding());
                }
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            return new HttpResponse(conn, conf.getCharset());
        } catch (javax.net.ssl.SSLHandshakeException e) {
            conn.disconnect();
            throw new HttpsCertificateException(e);
        } catch (SSLException e) {
            conn.disconnect();
            throw new HttpsCertificateException(e);
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        }
    }
}
