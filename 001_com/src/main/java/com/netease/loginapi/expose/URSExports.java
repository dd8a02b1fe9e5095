package com.netease.loginapi.expose;

import com.netease.loginapi.ApiUrls;

/** Addresses of the sign-in service that the app opens itself. */
public class URSExports {
    public static String getRegisterURL() {
        return ApiUrls.HTTPS_REG_HOST + ApiUrls.REG_CLIENT_PATH;
    }
}
