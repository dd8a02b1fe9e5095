package com.netease.oauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the URS OAuth SDK: one sign-in channel. The third-party token is exchanged at the
 * URS sign-in host for a URS token, which reaches the app's callback (on the main thread) with the
 * third-party token attached.
 */
public abstract class Authorizer {
    static final String EXCHANGE_URL = "https://login.example/interfaces/shareLogin/exchageToken.do";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected URSAPICallback callback;

    abstract URSAPI api();

    abstract String target();

    public abstract void authorize(Activity activity, URSAPICallback callback);

    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    /** Hands the end of the sign-in to the app's callback, on the main thread. */
    public void sendResult(final AuthResult result) {
        final URSAPICallback cb = callback;
        if (cb == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess()) {
                    cb.onSuccess(api(), result.token, null);
                } else {
                    URSException e = result.error;
                    cb.onError(api(), e.getType(), e.getCode(), e.getMessage(), null);
                }
            }
        });
    }

    /** Runs off the main thread: exchanges the third-party token and sends the result. */
    protected void exchange(final String thirdToken, final String openId, final Object tokenObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = post(EXCHANGE_URL, "target=" + target() + "&username=" + enc(openId)
                            + "&token=" + enc(thirdToken));
                    OauthToken token = new OauthToken();
                    set(token, "username", answer.optString("username", openId));
                    set(token, "token", answer.optString("token"));
                    token.setOauthTokenObject(tokenObject);
                    if (answer.optString("token").isEmpty()) {
                        sendResult(AuthResult.ofError(URSException.ofBisuness(answer.optInt("retCode", -1), "no token")));
                    } else {
                        sendResult(AuthResult.ofToken(token));
                    }
                } catch (Exception e) {
                    sendResult(AuthResult.ofError(URSException.ofIO(-1, String.valueOf(e.getMessage()))));
                }
            }
        }, "urs-oauth").start();
    }

    static String enc(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /** Fills a result field the way the URS SDK fills its results, by the field's name. */
    private static void set(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static JSONObject get(String url) throws Exception {
        return request(url, null);
    }

    static JSONObject post(String url, String form) throws Exception {
        return request(url, form);
    }

    private static JSONObject request(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[2048];
            int r;
            while ((r = in.read(b)) != -1) {
                buf.write(b, 0, r);
            }
            in.close();
            return new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
