package com.netease.nis.bugrpt.util;

import android.util.Pair;

import com.netease.nis.bugrpt.user.AbstractNetClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The reporter's own client: posts the form-encoded body and reads the answer.
 */
public final class DefaultNetClient extends AbstractNetClient {
    @Override
    public Pair<Integer, String> send(String url, String body, int timeoutMillis) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String answer = "";
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[2048];
                int r;
                while ((r = in.read(b)) != -1) {
                    buf.write(b, 0, r);
                }
                in.close();
                answer = new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
            return new Pair<>(code, answer);
        } catch (Exception e) {
            return new Pair<>(-1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
