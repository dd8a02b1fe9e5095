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
                ex.json(new JSONObject().put("code", 0).put("resCode", 0).put("firstInterval", 0)
                        .put("otherInterval", 0).put("order", new JSONArray()));
                return true;
            case "resolver.example":
                // no fixed address is handed out: the push channel finds no server here
                ex.json(new JSONObject().put("code", 0).put("publicIps", new JSONArray()));
                return true;
            case "nos.example":
                if (!"GET".equals(ex.method) && !"HEAD".equals(ex.method)) {
                    keep(ex, "cloud");
                    String path = p.startsWith("/") ? p.substring(1) : p;
                    synchronized (store) {
                        store.files.put(path, ex.body);
                    }
                    ex.json(new JSONObject().put("code", 0).put("requestID", store.nextId()).put("offset", ex.body.length));
                    return true;
                }
                return false;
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

    /** Answers "up to date": the version asked about, no download. */
    private boolean update(Exchange ex) throws Exception {
        keep(ex, "update");
        String version = ex.param("version", ex.param("appVersion", ex.param("ver", "")));
        JSONObject r = new JSONObject().put("resCode", 0).put("resReason", "up to date");
        if (!version.isEmpty()) {
            r.put("data", new JSONObject().put("version", version).put("forceUpdate", 0).put("url", "").put("desc", ""));
        }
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
