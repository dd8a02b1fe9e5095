package com.netease.loginapi.impl.task;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.KeyedPretask;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.impl.DefaultURLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs before every async call: a client without its id and key first registers with the
 * sign-in server (UPDATE_CONFIG_PATH, as LoginApiImpl.requestInitMobApp) and stores them.
 */
public class DefaultPretask extends KeyedPretask {

    public static final String KEY = "ursInit";

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public Object execute() throws Exception {
        if (NEConfig.getId() != null && NEConfig.getKey() != null) {
            return null;
        }
        return initMobApp();
    }

    /** Registers this client; returns the answer and keeps its id and key in NEConfig. */
    public static JSONObject initMobApp() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product", String.valueOf(NEConfig.getProduct())));
        params.add(new BasicNameValuePair("pdtVersion", NEConfig.SDK_VERSION));
        params.add(new BasicNameValuePair("uniqueID", String.valueOf(NEConfig.getDeviceId())));
        URSHttp.SyncCommsBuilder builder = URSHttp.sync();
        // Goes where the async calls go: their protocol and URL builder.
        URSHttp.AsyncCommsBuilder async = new URSHttp.AsyncCommsBuilder();
        URLBuilder urls = async.getURLBuilder() != null ? async.getURLBuilder() : new DefaultURLBuilder();
        String url = "http".equals(async.getHttpProtocal()) ? urls.getURL(UPDATE_CONFIG_PATH) : urls.getHttpsURL(UPDATE_CONFIG_PATH);
        JSONObject json = builder.want(JSONObject.class).read(HttpMethod.POST, url, params);
        NEConfig.setId(json.optString("id"));
        NEConfig.setKey(json.optString("key"));
        NEConfig.newInitDone();
        return json;
    }
}
