package com.netease.oauth;

import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSException;

/** Stand-in for the URS OAuth SDK: the end of one sign-in, a URS token or an error. */
public final class AuthResult {
    public final OauthToken token;
    public final URSException error;

    private AuthResult(OauthToken token, URSException error) {
        this.token = token;
        this.error = error;
    }

    public static AuthResult ofToken(OauthToken token) {
        return new AuthResult(token, null);
    }

    public static AuthResult ofError(URSException error) {
        return new AuthResult(null, error);
    }

    public boolean isSuccess() {
        return token != null;
    }
}
