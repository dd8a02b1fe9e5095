/*
 * Login request options: public flags for the abnormal-state and leaked-password queries and a
 * password-encryption switch that starts as true. A static helper shortens passwords longer than
 * 16 characters unless the account's domain is in the unlimited list.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

import com.netease.loginapi.util.Commons;

/**
 * 登录接口的额外选项
 */
public class LoginOptions {

    private static final int B09_PWD_LIMIT_LEN = 16;
    /**
     * 1: 查询状态 0: 不查询
     */
    public int abnormalQueryFlag;
    public boolean encryptPassword = true;
    /**
     * 是否查询泄漏密码状态，1:查询，0:不查询
     */
    public int leakQueryFlag;
    public static final String[] NONE_LIMIT_PWD_DOMAINS = {"126.com", "188.com", "vip.163.com"};

    public static String fixLenOfPasswordBefore09(String email, String password) {

        String domain = null;

        // Takes the text after the last '@' as the domain; with an empty email or no '@' the
        // domain stays null and is still passed to Commons.inArray.
        if (!TextUtils.isEmpty(email)) {
            final int atIndex = email.lastIndexOf("@");
            if (atIndex != -1) {
                domain = email.substring(atIndex + 1, email.length());
            }
        }

        if (!TextUtils.isEmpty(password) && password.length() > B09_PWD_LIMIT_LEN && !Commons.inArray(domain, NONE_LIMIT_PWD_DOMAINS)) {
            password = password.substring(0, B09_PWD_LIMIT_LEN);
            return password;
        }

        return password;
    }

    /**
     * 禁用密码加密
     */
    public LoginOptions disablePasswordEncrypt() {
        this.encryptPassword = false;
        return this;
    }

    /**
     * queryLeakState:查询泄露密码状态，默认不查询
     */
    public LoginOptions queryLeakState() {
        this.leakQueryFlag = 1;
        return this;
    }

    /**
     * setAbnormalStateQueryFlag:请求参数中指示是否查询异常状态
     *
     * @param flag
     */
    public LoginOptions setAbnormalStateQueryFlag(int flag) {
        this.abnormalQueryFlag = flag;
        return this;
    }

}
