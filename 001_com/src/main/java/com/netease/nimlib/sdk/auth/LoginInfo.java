/*
 * Holds the account, token and optional app key used to log in, and can travel in an Android
 * Parcel or through Java serialization. The two-argument constructor lowercases the account, so
 * "Alice" is stored as "alice", and the three-argument form sets the app key after that.
 * writeToParcel and the Parcel constructor use the same field order: account, token, then appKey.
 */
package com.netease.nimlib.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 登录信息实体类
 */
public class LoginInfo implements Parcelable, Serializable {

    private String account;

    private String token;

    private String appKey;

    /**
     * Reads fields in the order writeToParcel writes them, and keeps the account as written
     * without lowercasing it.
     */
    protected LoginInfo(Parcel in) {
        this.account = in.readString();
        this.token = in.readString();
        this.appKey = in.readString();
    }

    /**
     * 初始化登录信息
     *
     * @param account 帐号
     * @param token   校验Token或者密码。
     */
    public LoginInfo(String account, String token) {
        // 帐号统一转为小写
        this.account = account == null ? null : account.toLowerCase();
        this.token = token;
    }

    /**
     * 初始化登录信息
     *
     * @param account 帐号
     * @param token   校验Token或者密码。
     * @param appKey  应用的 AppKey
     */
    public LoginInfo(String account, String token, String appKey) {
        this(account, token);
        this.appKey = appKey;
    }

    /**
     * 返回登录帐号
     *
     * @return 自己帐号
     */
    public String getAccount() {
        return account;
    }

    /**
     * 返回 AppKey
     *
     * @return AppKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 返回校验Token或者密码
     *
     * @return 校验Token 或者密码，与登录时填写一致
     */
    public String getToken() {
        return token;
    }

    /**
     * 用户信息是否有效
     *
     * @return true - 有效，false - 无效
     */
    public boolean valid(){
        // A null or empty account or token makes the info invalid; appKey is not checked.
        return ! TextUtils.isEmpty(account) && ! TextUtils.isEmpty(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.token);
        dest.writeString(this.appKey);
    }

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor.
     */
    public static final Creator<LoginInfo> CREATOR = new Creator<LoginInfo>() {
        @Override
        public final LoginInfo createFromParcel(Parcel in) {
            return new LoginInfo(in);
        }

        @Override
        public final LoginInfo[] newArray(int size) {
            return new LoginInfo[size];
        }
    };
}
