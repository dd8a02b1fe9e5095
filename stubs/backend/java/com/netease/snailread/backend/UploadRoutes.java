package com.netease.snailread.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's service hosts: crash reports (crash.example, crashreport.example and its
 * sandbox), statistics and action logs (statis.example, stats.example, actions.example,
 * collector.example), the update check (update.example), the wake-up config (config.example),
 * the push resolver (resolver.example), cloud-storage uploads (nos.example PUT/POST) and the web
 * pages the app opens (reader.example, du.163.com ...). Every upload is received and kept in the
 * store under its kind, so that a test can read it back.
 */
final class UploadRoutes {
    private final Store store;

    UploadRoutes(Store store) {
        this.store = store;
    }

    boolean handle(Exchange ex) throws Exception {
        String host = ex.host;
        String p = ex.path;
        switch (host) {
            case "crash.example":
                keep(ex, p.contains("StartUp") ? "startup" : "crash");
                ex.json(new JSONObject().put("code", 0).put("status", 0).put("msg", "received"));
                return true;
            case "crashreport.example":
            case "sandbox.crashreport.example":
                return crashReport(ex);
            case "statis.example":
            case "stats.example":
                keep(ex, "statistics");
                ex.json(new JSONObject().put("code", 0).put("resCode", 0));
                return true;
            case "actions.example":
            case "test-actions.example":
                keep(ex, "actions");
                ex.json(new JSONObject().put("code", 0));
                return true;
            case "collector.example":
                keep(ex, "tracking");
                ex.json(new JSONObject().put("code", 0).put("status", "ok"));
                return true;
            case "update.example":
            case "test.update.example":
                return update(ex);
            case "config.example":
            case "test-config.example":
                return wakeUpConfig(ex);
            case "resolver.example":
                // no fixed address is handed out: the push channel finds no server here
                ex.json(new JSONObject().put("code", 0).put("publicIps", new JSONArray()));
                return true;
            case "nos.example":
            case "img.example":
                return cloud(ex);
            default:
                return page(ex);
        }
    }

    private void keep(Exchange ex, String kind) {
        store.keep(kind, ex.describe(), ex.body);
    }

    private boolean crashReport(Exchange ex) throws Exception {
        String p = ex.path;
        if (p.endsWith("getExceptionId.json")) {
            ex.json(new JSONObject().put("resCode", 0).put("data", new JSONObject().put("exceptionId", new JSONArray())));
        } else if (p.endsWith("getToken.json")) {
            long id = store.nextId();
            ex.json(new JSONObject().put("resCode", 0).put("data", new JSONObject()
                    .put("token", Store.hash("nos" + id)).put("bucket", "crash").put("key", "crash/" + id + ".zip")
                    .put("expires", System.currentTimeMillis() + 3600_000L)));
        } else {
            keep(ex, "exceptions");
            ex.json(new JSONObject().put("resCode", 0));
        }
        return true;
    }

    /**
     * The cloud storage: POST /monitor/stat (the uploader's monitor records) is kept under
     * "monitor"; any other POST/PUT is an upload to /bucket/key (?offset=&complete=&context=),
     * kept under "cloud" and stored, so that a GET of the same path gives the bytes back. Answers
     * as the storage does: the request id, the transaction context and the offset reached.
     */
    private boolean cloud(Exchange ex) throws Exception {
        String p = ex.path;
        if (p.startsWith("/monitor/")) {
            keep(ex, "monitor");
            ex.json(new JSONObject().put("code", 0));
            return true;
        }
        String path = p.startsWith("/") ? p.substring(1) : p;
        if (path.indexOf('/') <= 0) {
            ex.status(400);
            ex.json(new JSONObject().put("errCode", 400).put("errMsg", "no bucket/key in " + p));
            return true;
        }
        keep(ex, "cloud");
        synchronized (store) {
            store.files.put(path, ex.body);
        }
        ex.json(new JSONObject().put("requestID", String.valueOf(store.nextId())).put("context", ex.param("context", ""))
                .put("offset", ex.body.length).put("callbackRetMsg", ""));
        return true;
    }

    /**
     * The wake-up config: Base64 of {cacheTime (now), firstInterval, otherInterval, order:
     * [{packageName, signature, interval}]} from the store's "wakeup" data.
     */
    private boolean wakeUpConfig(Exchange ex) throws Exception {
        keep(ex, "wakeup");
        JSONObject data = store.service("wakeup");
        JSONObject config = new JSONObject().put("cacheTime", System.currentTimeMillis())
                .put("firstInterval", data.optInt("firstInterval", 120000))
                .put("otherInterval", data.optInt("otherInterval", 300000));
        JSONArray order = new JSONArray();
        JSONArray given = data.optJSONArray("order");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject o = given.getJSONObject(i);
            order.put(new JSONObject().put("packageName", o.getString("packageName"))
                    .put("signature", o.getString("signature")).put("interval", o.optInt("interval")));
        }
        config.put("order", order);
        ex.bytes("text/plain;charset=utf-8", java.util.Base64.getEncoder()
                .encode(config.toString().getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /**
     * The newest version of the asked app (appId) in the store's "appVersions" data, with its
     * download URL on the content host; the client compares it with its own version.
     */
    private boolean update(Exchange ex) throws Exception {
        keep(ex, "update");
        String asked = ex.param("version", ex.param("appVersion", ex.param("ver", "")));
        JSONObject newest = store.newestVersion(ex.param("appId", ""));
        if (newest == null) {
            ex.json(new JSONObject().put("resCode", 404).put("resReason", "no such app: " + ex.param("appId", "")));
            return true;
        }
        boolean newer = Store.compareVersions(asked, newest.getString("version")) < 0;
        JSONObject r = new JSONObject().put("resCode", 0).put("resReason", newer ? "newer version" : "up to date");
        r.put("data", new JSONObject().put("version", newest.getString("version"))
                .put("forceUpdate", newest.optInt("forceUpdate", 0)).put("url", Store.NOS + newest.getString("file"))
                .put("desc", newest.optString("desc")));
        ex.json(r);
        return true;
    }

    /** The web pages the app opens: a plain page naming what was asked for. */
    private boolean page(Exchange ex) {
        if (!"GET".equals(ex.method)) {
            keep(ex, "web");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.escape(ex.host)
                + "</title></head><body><h1>" + Store.escape(ex.host + ex.path) + "</h1><p>Page of the back-end stand-in.</p></body></html>";
        ex.bytes("text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        return true;
    }
}
