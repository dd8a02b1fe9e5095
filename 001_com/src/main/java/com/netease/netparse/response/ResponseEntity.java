/*
 * Base for parsed responses: subclasses name the JSON keys for code, message and data, and the
 * converter fills the three values through the setters after create builds an instance by
 * reflection.
 */
package com.netease.netparse.response;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Type;

public abstract class ResponseEntity {

    private int code;
    private String msg;
    private JSONObject json;

    public abstract String getDataKey();

    public abstract String getCodeKey();

    public abstract String getMsgKey();

    public int getCode() {
        return code;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The converter reads code with optInt, so a response missing its code key counts as
     * successful.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The type must be a plain Class extending ResponseEntity with a no-argument constructor;
     * setAccessible also lets non-public constructors be used.
     */
    public static ResponseEntity create(Type clazz)  {
        if (!ResponseEntity.class.isAssignableFrom((Class<?>) clazz)) {
            throw new RuntimeException("response entity must extend ResponseEntity.class");
        }

        Class<?> responseEntity = (Class<?>) clazz;
        try {
            Constructor<?> declaredConstructor = responseEntity.getDeclaredConstructor();
            declaredConstructor.setAccessible(true);
            return (ResponseEntity) declaredConstructor.newInstance();
        }
        catch (Exception e){
            // Any reflection failure is wrapped with the type in the message and the original
            // cause.
            throw new RuntimeException("ResponseEntity newInstance fail:" + clazz, e);
        }
    }
}
