/*
 * Holds an account's uuid, fixed at construction, with a user profile that can be swapped later
 * through setUserInfo; toString prints both values for logging.
 */
package com.netease.snailread.entity;

public class Account {
    private String uuid;
    private UserInfo userInfo;

    public Account(String uuid, UserInfo userInfo) {
        this.uuid = uuid;
        this.userInfo = userInfo;
    }

    public String getUuid() {
        return uuid;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "Account{" +
                "mUuid='" + uuid + '\'' +
                ", mUserInfo=" + userInfo +
                '}';
    }
}
