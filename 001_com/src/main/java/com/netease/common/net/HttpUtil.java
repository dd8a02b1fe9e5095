package com.netease.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

/**
 * Opens connections for the exception report client: a POST with a JSON body once output is
 * switched on, a GET otherwise.
 */
public final class HttpUtil {
    private HttpUtil() {
    }

    public static HttpURLConnection openConnection(String url)
            throws IOException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
        HttpURLConnection conn = HttpHelper.openConnection(url);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Accept", "application/json");
        return conn;
    }
}
