package com.netease.loginapi.http.security;

import com.netease.loginapi.NEConfig;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpRequest;

import java.security.MessageDigest;

/**
 * Signs each request of a set-up client: product, client id, time and the MD5 of id, time and the
 * client key.
 */
public class RequestSigner implements HttpConfig.Signer {

    @Override
    public void sign(HttpRequest request) {
        String product = NEConfig.getProduct();
        String id = NEConfig.getId();
        String key = NEConfig.getKey();
        String time = String.valueOf(System.currentTimeMillis());
        if (product != null) {
            request.addHeader("X-URS-Product", product);
        }
        if (id != null && key != null) {
            request.addHeader("X-URS-Id", id);
            request.addHeader("X-URS-Time", time);
            request.addHeader("X-URS-Sign", md5(id + time + key));
        }
    }

    static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
