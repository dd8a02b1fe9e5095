/*
 * Holds a third-party OAuth username and token plus an attached extra object. vertify passes both
 * strings to Commons.notEmpty. The extra object is declared transient, so default Java
 * serialization skips it while username and token are kept.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.util.Commons;

/**
 * 第三方oauth token对象
 */
public class OauthToken implements Verifiable {

    private String username;

    private String token;

    private transient Object oauthTokenObject;

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setOauthTokenObject(Object oauthTokenObject) {
        this.oauthTokenObject = oauthTokenObject;
    }

    @Override
    public String toString() {
        return "[\n" + username + " " + token + "\n" + oauthTokenObject + "\n]";
    }

    @Override
    public boolean vertify() {
        return Commons.notEmpty(this.username, this.token);
    }

}
