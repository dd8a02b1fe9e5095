package com.netease.loginapi.http.reader;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.exception.ServerResponseException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.json.JsonException;
import com.netease.urs.android.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the server's JSON answer. A retCode that the builder does not accept fails as a business
 * error with that code (the answer text goes along); otherwise the answer's keys fill the same
 * named fields of a new object of the wanted class (String gives the text itself).
 */
public class DefaultResponseReader implements ResponseReader {

    @Override
    public Object read(URSHttp.HttpCommsBuilder builder, HttpResponse response) throws Exception {
        String text = response.getContentAsString();
        Class<?> clazz = builder.getResultClass();
        if (clazz == null || String.class.equals(clazz)) {
            return text;
        }
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        if (!json.has("retCode")) {
            throw new ServerResponseException(-1, "no retCode in answer");
        }
        int retCode = json.optInt("retCode", -1);
        String compat = json.optString("compatMsg", null);
        if (compat != null && builder.getCompatMessage() != null
                && !(builder instanceof URSHttp.AsyncCommsBuilder && ((URSHttp.AsyncCommsBuilder) builder).isCompatInformDisabled())) {
            builder.getCompatMessage().inform(compat);
        }
        if (!Commons.inArray(retCode, builder.getAcceptCode())) {
            URSException error = URSException.ofBisuness(retCode, json.optString("retDesc", ""));
            error.setExposedErrorResponse(text);
            throw error;
        }
        return toObject(clazz, json);
    }

    protected Object toObject(Class<?> clazz, JSONObject json) throws Exception {
        if (JSONObject.class.equals(clazz)) {
            return json;
        }
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object result = constructor.newInstance();
        for (Class<?> c = clazz; c != null && !Object.class.equals(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || Modifier.isFinal(mod) || !json.has(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                String name = field.getName();
                if (type == String.class) {
                    field.set(result, json.optString(name, null));
                } else if (type == int.class || type == Integer.class) {
                    field.set(result, json.optInt(name));
                } else if (type == long.class || type == Long.class) {
                    field.set(result, json.optLong(name));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(result, json.optBoolean(name));
                } else if (type == double.class || type == Double.class) {
                    field.set(result, json.optDouble(name));
                }
            }
        }
        return result;
    }
}
