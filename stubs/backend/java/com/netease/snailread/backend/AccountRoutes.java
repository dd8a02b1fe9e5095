package com.netease.snailread.backend;

import org.json.JSONObject;

/**
 * Stand-in for the sign-in servers (login.example, reg.example, account.example,
 * passport.example) and the outside account APIs the app asks for a nickname (api.weibo.com,
 * api.weixin.qq.com): a plain sign-in that lets the code run. A login with a user name lets in
 * the seeded user of that name (or makes one), and the app's next /login/token.json signs that
 * user in. Passwords are not checked; tokens are made up.
 */
final class AccountRoutes {
    private final Store store;

    AccountRoutes(Store store) {
        this.store = store;
    }

    boolean handle(Exchange ex) throws Exception {
        String p = ex.path;
        JSONObject r = new JSONObject();
        switch (ex.host) {
            case "api.weibo.com":
                r.put("id", ex.param("uid", "1")).put("screen_name", nick(ex));
                ex.json(r);
                return true;
            case "api.weixin.qq.com":
                if (p.endsWith("/oauth2/access_token")) {
                    return weixinToken(ex);
                }
                r.put("openid", ex.param("openid", "")).put("nickname", nick(ex)).put("unionid", ex.param("openid", ""));
                ex.json(r);
                return true;
            default:
                break;
        }
        if (p.endsWith("checkAccountState.do")) {
            r.put("result", "201").put("passSet", true).put("code", 0);
            ex.json(r);
            return true;
        }
        if (p.endsWith("exchangeTicketByMobToken.do")) {
            // a web ticket for the signed-in phone number: the page asked for, opened with the ticket
            String ticket = Store.hash("ticket" + System.nanoTime()).substring(0, 16);
            r.put("ret", "201").put("retCode", 201).put("code", 0).put("ticket", ticket)
                    .put("recommendUrl", ex.param("url", "") + "&ticket=" + ticket);
            store.log("login", ex.describe());
            ex.json(r);
            return true;
        }
        if (p.endsWith(".do") || p.contains("/yd/") || p.contains("/interfaces/") || p.contains("/outerLogin/") || p.contains("/sharelg/")) {
            String name = ex.param("username", ex.param("userName", ex.param("mobile", ex.param("account", ""))));
            long now = System.currentTimeMillis();
            r.put("ret", "201");
            r.put("retCode", 201);
            r.put("retDesc", "ok");
            r.put("code", 0);
            r.put("msg", "ok");
            r.put("id", Store.hash("id" + now).substring(0, 16));
            r.put("key", Store.hash("key" + now).substring(0, 16));
            r.put("token", Store.hash("token" + name + now));
            r.put("expireTime", now + 30L * 24 * 3600 * 1000);
            r.put("flagPass", "1");
            if (ex.param("mobile") != null) {
                r.put("mobile", ex.param("mobile"));
            }
            if (!name.isEmpty()) {
                JSONObject u = store.userByName(name);
                if (u == null) {
                    // the account type of the sign-in used, kept apart from the user's type (0):
                    // 1 phone (by code, or number and password), 2 Weibo, 4 WeChat, else 0 mail
                    String target = ex.param("target", "");
                    int type = "sina".equals(target) ? 2 : "weixin".equals(target) ? 4
                            : ex.param("mobile") != null || name.matches("\\d+") ? 1 : 0;
                    u = store.newUser(name, name.contains("@") ? name.substring(0, name.indexOf('@')) : name, 0)
                            .put("accountType", type);
                }
                synchronized (store) {
                    store.tokens.put("pending", u.getLong("userId"));
                }
                r.put("username", u.optString("userName"));
                r.put("ssn", u.optString("userName"));
                r.put("uuid", u.optString("uuid"));
            }
            store.log("login", ex.describe());
            ex.json(r);
            return true;
        }
        if ("GET".equals(ex.method)) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>sign-in</title></head><body><p>"
                    + Store.escape(ex.host + p) + "</p></body></html>";
            ex.bytes("text/html;charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    /**
     * WeChat's code-for-token call (appid, secret, code, grant_type=authorization_code): the
     * token fields WechatAccessToken reads; the open id is the one WeChat user of that app on
     * this device. A call without code or appid gets WeChat's error form.
     */
    private boolean weixinToken(Exchange ex) throws Exception {
        String appId = ex.param("appid", "");
        String code = ex.param("code", "");
        store.log("login", ex.describe());
        if (appId.isEmpty() || code.isEmpty()) {
            ex.json(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
            return true;
        }
        String openId = "o" + Store.hash("openid" + appId).substring(0, 27);
        ex.json(new JSONObject().put("access_token", Store.hash("access" + code))
                .put("expires_in", 7200).put("refresh_token", Store.hash("refresh" + code))
                .put("openid", openId).put("scope", "snsapi_userinfo")
                .put("unionid", "u" + Store.hash("unionid" + openId).substring(0, 27)));
        return true;
    }

    private String nick(Exchange ex) {
        JSONObject u = store.user(store.sessionUser());
        return u == null ? "reader" : u.optString("nickName");
    }
}
