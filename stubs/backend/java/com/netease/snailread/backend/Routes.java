package com.netease.snailread.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the app's servers, routing side: sends each request by host to the part that
 * stands for that server: {@link ApiRoutes} for the app's API host (api.example, and the Retrofit
 * base p.du.163.com), {@link AccountRoutes} for the sign-in hosts, {@link UploadRoutes} for crash
 * reports, statistics, update checks and the other service hosts, and the content host
 * (nos.example, its GETs) here; its uploads go to {@link UploadRoutes}. A path nothing serves
 * answers 404 and is kept under "unhandled".
 */
final class Routes {
    private final Store store;
    private final ApiRoutes api;
    private final AccountRoutes accounts;
    private final UploadRoutes services;

    Routes(Store store) {
        this.store = store;
        this.api = new ApiRoutes(store);
        this.api.setRoutes(this);
        this.accounts = new AccountRoutes(store);
        this.services = new UploadRoutes(store);
    }

    void handle(Exchange ex) throws Exception {
        store.log("requests", ex.describe());
        String host = ex.host.toLowerCase(Locale.ROOT);
        boolean done;
        if ((host.equals("nos.example") || host.equals("img.example")) && ("GET".equals(ex.method) || "HEAD".equals(ex.method))) {
            done = content(ex);
        } else if (host.equals("api.example") || host.equals("p.du.163.com") || host.equals("127.0.0.1") || host.equals("localhost")) {
            done = api.handle(ex);
        } else if (host.equals("login.example") || host.equals("reg.example") || host.equals("account.example")
                || host.equals("passport.example") || host.equals("api.weibo.com") || host.equals("api.weixin.qq.com")) {
            done = accounts.handle(ex);
        } else {
            done = services.handle(ex);
        }
        if (!done) {
            store.log("unhandled", ex.describe());
            ex.status(404);
            ex.json(ApiRoutes.error(404, "no such path on the stand-in: " + ex.host + ex.path));
        }
    }

    /** Chapter archives, covers, avatars and the book template, by path. */
    private boolean content(Exchange ex) {
        String path = ex.path.startsWith("/") ? ex.path.substring(1) : ex.path;
        byte[] data = store.file(path);
        if (data == null) {
            return false;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "application/octet-stream";
        String range = ex.header("range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            try {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                if (from > 0 && from < data.length) {
                    byte[] rest = new byte[data.length - from];
                    System.arraycopy(data, from, rest, 0, rest.length);
                    ex.status(206);
                    ex.answerHeaders.put("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                    data = rest;
                }
            } catch (NumberFormatException e) {
                // whole file then
            }
        }
        ex.bytes(type, data);
        return true;
    }

    /**
     * POST /batch: a JSON array of {url, method, contentType?, body?}; answers an array of
     * {status, body (the answer as text), msg} in the same order.
     */
    static JSONArray batch(Exchange ex, Routes routes) throws Exception {
        JSONArray in = new JSONArray(ex.bodyText());
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject entry = in.optJSONObject(i);
            JSONObject result = new JSONObject();
            if (entry == null) {
                result.put("status", 400);
                result.put("msg", "not an object");
                out.put(result);
                continue;
            }
            String url = Exchange.batchUrl(entry.optString("url"));
            String method = entry.optString("method", "GET");
            java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();
            if (entry.has("contentType")) {
                headers.put("Content-Type", entry.optString("contentType"));
            }
            headers.putAll(authHeaders(ex));
            byte[] body = entry.has("body") ? entry.optString("body").getBytes(StandardCharsets.UTF_8) : new byte[0];
            String target = url;
            String host = ex.host;
            if (url.startsWith("http")) {
                int s = url.indexOf("://") + 3;
                int p = url.indexOf('/', s);
                host = p < 0 ? url.substring(s) : url.substring(s, p);
                target = p < 0 ? "/" : url.substring(p);
            }
            Exchange sub = new Exchange(method, ex.scheme, host, target, headers, body);
            routes.handle(sub);
            result.put("status", sub.status);
            result.put("body", sub.answerText());
            if (sub.status != 200) {
                try {
                    result.put("msg", new JSONObject(sub.answerText()).optString("msg"));
                } catch (JSONException e) {
                    result.put("msg", "status " + sub.status);
                }
            }
            out.put(result);
        }
        return out;
    }

    private static java.util.Map<String, String> authHeaders(Exchange ex) {
        java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
        for (String h : new String[]{"x-authorization", "x-user-agent", "user-agent"}) {
            if (ex.header(h) != null) {
                m.put(h, ex.header(h));
            }
        }
        return m;
    }

    static List<String> split(String s) {
        List<String> out = new java.util.ArrayList<>();
        if (s != null) {
            for (String p : s.split(",")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    static JSONObject ok() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", 0);
        return o;
    }
}
