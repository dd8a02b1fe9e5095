package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.LibraryResult;
import com.netease.loginapi.library.exception.ParamCheckException;
import com.netease.loginapi.util.Commons;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's API calls. Every call is a form POST to the sign-in server (login.example); the server
 * answers JSON with "retCode" (201 or 200 is success, any other code fails the call with that code
 * and "retDesc"):
 * <ul>
 * <li>client set-up (UPDATE_CONFIG_PATH): product, pdtVersion, uniqueID -> id, key</li>
 * <li>URS login (YD_PWD_LOGIN_PATH): id, userName, password (MD5 hex) -> token, username</li>
 * <li>tickets (TICKET_LOGIN_URL): id, token -> tickets</li>
 * <li>SMS code (YD_LOGIN1_PATH): id, mobile; SMS login (YD_LOGIN2_PATH): id, mobile, smsCode ->
 * token, username, flagPass</li>
 * <li>web ticket (EXCHANGE_TICKET_BY_MOB_TOKEN_PATH): id, token, url -> ticket, recommendUrl</li>
 * </ul>
 * A missing id and key are fetched first (DefaultPretask). Arguments the client can check (an
 * empty account, password, mobile or code) fail at once with an IO_EXCEPTION of code 1007, without
 * a request. Outcomes go to the URSAPIBuilder's callback, or else to the registered handlers.
 */
public class LoginApiImpl implements INELoginAPI, URSAPIs, ApiUrls {

    private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private static final AtomicInteger requestIds = new AtomicInteger();

    private final Context context;
    private final URSAPIBuilder apiBuilder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LoginApiImpl(Context context) {
        this(context, null);
    }

    public LoginApiImpl(Context context, URSAPIBuilder builder) {
        this.context = context;
        this.apiBuilder = builder;
    }

    /** What the server answers to the calls, read by LibraryResponseReader. */
    public static class UrsResult extends LibraryResult {
        public String id;
        public String key;
        public String token;
        public String username;
        public String mobile;
        public String flagPass;
        public String tickets;

        @Override
        protected void onRead(JSONObject json) {
            id = json.optString("id", null);
            key = json.optString("key", null);
            token = json.optString("token", null);
            username = json.optString("username", null);
            mobile = json.optString("mobile", null);
            flagPass = json.optString("flagPass", null);
            tickets = json.optString("tickets", null);
        }
    }

    @Override
    public void registerHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    @Override
    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    @Override
    public int requestInitMobApp() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product", String.valueOf(NEConfig.getProduct())));
        params.add(new BasicNameValuePair("pdtVersion", NEConfig.SDK_VERSION));
        params.add(new BasicNameValuePair("uniqueID", String.valueOf(NEConfig.getDeviceId())));
        return send(URSAPI.INIT_MOB_APP, UPDATE_CONFIG_PATH, params, UrsResult.class, false);
    }

    @Override
    public int requestLogout() {
        NEConfig.clearLoginData();
        return 0;
    }

    @Override
    public int requestGetTickets() {
        if (NEConfig.getToken() == null) {
            return fail(URSAPI.GET_TICKETS, new ParamCheckException("no token, sign in first"));
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(NEConfig.getId())));
        params.add(new BasicNameValuePair("token", NEConfig.getToken()));
        return send(URSAPI.GET_TICKETS, TICKET_LOGIN_URL, params, UrsResult.class, true);
    }

    @Override
    public int requestURSLogin(String account, String password) {
        return login(account, password, new LoginOptions());
    }

    private int login(String account, String password, LoginOptions options) {
        if (!Commons.notEmpty(account)) {
            return fail(URSAPI.URS_LOGIN, new ParamCheckException("account is empty"));
        }
        if (!Commons.notEmpty(password)) {
            return fail(URSAPI.URS_LOGIN, new ParamCheckException("password is empty"));
        }
        String pass = LoginOptions.fixLenOfPasswordBefore09(account, password);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(NEConfig.getId())));
        params.add(new BasicNameValuePair("userName", account.trim()));
        params.add(new BasicNameValuePair("password", options.encryptPassword ? md5(pass) : pass));
        return send(URSAPI.URS_LOGIN, YD_PWD_LOGIN_PATH, params, UrsResult.class, false);
    }

    @Override
    public int aquireSmsCode(String mobile) {
        if (!Commons.notEmpty(mobile)) {
            return fail(URSAPI.AQUIRE_SMS_CODE, new ParamCheckException("mobile is empty"));
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(NEConfig.getId())));
        params.add(new BasicNameValuePair("mobile", mobile.trim()));
        return send(URSAPI.AQUIRE_SMS_CODE, YD_LOGIN1_PATH, params, UrsResult.class, false);
    }

    @Override
    public int vertifySmsCode(String mobile, String smsCode, LoginOptions options) {
        if (!Commons.notEmpty(mobile, smsCode)) {
            return fail(URSAPI.VERTIFY_SMS_CODE, new ParamCheckException("mobile or code is empty"));
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(NEConfig.getId())));
        params.add(new BasicNameValuePair("mobile", mobile.trim()));
        params.add(new BasicNameValuePair("smsCode", smsCode.trim()));
        if (options != null) {
            params.add(new BasicNameValuePair("leakQuery", String.valueOf(options.leakQueryFlag)));
            params.add(new BasicNameValuePair("abnormalQuery", String.valueOf(options.abnormalQueryFlag)));
        }
        return send(URSAPI.VERTIFY_SMS_CODE, YD_LOGIN2_PATH, params, UrsResult.class, false);
    }

    @Override
    public void aquireWebTicket(String url, String product, String extra) {
        if (!Commons.notEmpty(url)) {
            fail(URSAPI.AQUIRE_WEB_TICKET, new ParamCheckException("url is empty"));
            return;
        }
        if (NEConfig.getToken() == null) {
            fail(URSAPI.AQUIRE_WEB_TICKET, new ParamCheckException("no token, sign in first"));
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", String.valueOf(NEConfig.getId())));
        params.add(new BasicNameValuePair("token", NEConfig.getToken()));
        params.add(new BasicNameValuePair("url", url));
        if (product != null) {
            params.add(new BasicNameValuePair("product", product));
        }
        send(URSAPI.AQUIRE_WEB_TICKET, EXCHANGE_TICKET_BY_MOB_TOKEN_PATH.trim(), params, WebTicket.class, false);
    }

    /** Starts the call; a full URL (fullUrl) is used as it is, a path goes through the URL builder. */
    private int send(URSAPI api, String path, List<NameValuePair> params, Class<?> want, boolean fullUrl) {
        int id = requestIds.incrementAndGet();
        URSHttp.AsyncCommsBuilder builder = URSHttp.async(api, newCallback());
        builder.setTag(id);
        if (apiBuilder != null) {
            builder.setURSAPIBuilder(apiBuilder);
        }
        if (fullUrl) {
            builder.setURLBuilder(new FullUrlBuilder());
        }
        AsyncHttpComms comms = (AsyncHttpComms) builder.want(want);
        comms.post(path, params);
        return id;
    }

    /** Reports a call that is refused before it is sent, on the main thread like any outcome. */
    private int fail(final URSAPI api, Throwable cause) {
        final int id = requestIds.incrementAndGet();
        final URSException error = URSException.from(cause);
        final URSHttp.AsyncCommsBuilder builder = URSHttp.async(api, null);
        builder.setTag(id);
        if (apiBuilder != null) {
            builder.setURSAPIBuilder(apiBuilder);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                newCallback().onError(error, builder, api.code, id);
            }
        });
        return id;
    }

    private AsyncHttpComms.AsyncCommsCallback newCallback() {
        return apiBuilder != null ? new BuilderCallback() : new HandlerCallback();
    }

    /** Keeps what a successful call gives: the client id and key, or the signed-in account. */
    static void store(URSAPI api, Object result) {
        if (!(result instanceof UrsResult)) {
            return;
        }
        UrsResult r = (UrsResult) result;
        if (api == URSAPI.INIT_MOB_APP) {
            NEConfig.setId(r.id);
            NEConfig.setKey(r.key);
            NEConfig.newInitDone();
        } else if (api == URSAPI.URS_LOGIN || api == URSAPI.VERTIFY_SMS_CODE) {
            if (r.token != null) {
                NEConfig.setToken(r.token);
            }
            if (r.username != null) {
                NEConfig.setUserName(r.username);
            }
            if (r.mobile != null) {
                NEConfig.setMobile(r.mobile);
            }
            if (r.flagPass != null) {
                NEConfig.setFlagPass(r.flagPass);
            }
        }
    }

    /** Outcomes of calls made through a URSAPIBuilder, dispatched by UrsApiCallback. */
    private static class BuilderCallback extends UrsApiCallback {
        @Override
        public boolean interceptSuccess(Object result, URSAPIBuilder builder, int apiId, Object dataSource) {
            store(URSAPI.from(apiId), result);
            return false;
        }
    }

    /** Outcomes of the first API, sent to the registered handlers. */
    private static class HandlerCallback implements AsyncHttpComms.AsyncCommsCallback {
        @Override
        public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
            URSAPI api = URSAPI.from(from);
            int what;
            if (e.getType() == URSException.BUSINESS_EXCEPTION) {
                what = api == URSAPI.URS_LOGIN ? MSG_URS_LOGIN_ERROR : MSG_SERVER_ERROR;
            } else if (e.getType() == URSException.RUNTIME_EXCEPTION) {
                what = MSG_NETWORK_ERROR;
            } else {
                what = MSG_PROCESS_ERROR;
            }
            Object response = e.getExposedErrorResponse() != null ? e.getExposedErrorResponse() : e.getMessage();
            post(what, e.getCode(), tag, response);
        }

        @Override
        public void onSuccess(Object result, URSHttp.AsyncCommsBuilder builder, int from, Object tag) {
            URSAPI api = URSAPI.from(from);
            store(api, result);
            int what;
            switch (api) {
                case INIT_MOB_APP:
                    what = MSG_INIT_MOB_APP_SUCCESS;
                    break;
                case GET_TICKETS:
                    what = MSG_GET_TICKETS_SUCCESS;
                    break;
                case AQUIRE_SMS_CODE:
                    what = MSG_AQUIRE_SMS_CODE_SUCCESS;
                    break;
                case VERTIFY_SMS_CODE:
                    what = MSG_VERTIFY_SMS_CODE_SUCCESS;
                    break;
                default:
                    what = MSG_URS_LOGIN_SUCCESS;
                    break;
            }
            post(what, 0, tag, result);
        }

        private void post(int what, int code, Object tag, Object obj) {
            int id = tag instanceof Integer ? (Integer) tag : 0;
            for (Handler handler : handlers) {
                Message.obtain(handler, what, code, id, obj).sendToTarget();
            }
        }
    }

    /** For calls whose address is a full URL already. */
    private static class FullUrlBuilder implements com.netease.loginapi.http.URLBuilder {
        @Override
        public String getURL(String url) {
            return url;
        }

        @Override
        public String getHttpsURL(String url) {
            return url;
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
            return text;
        }
    }
}
