/*
 * Plain holder of a user's account data in public fields, with no parsing. toString lists the
 * fields under m-prefixed labels and quotes the two strings.
 */
package com.netease.snailread.entity;

public class UserAccount {

    public long userId;
    public String accountId;
    public String nickName;
    public int accountType;
    public long createTime;

    @Override
    public String toString() {
        return "UserAccount{" +
                "mUserId=" + userId +
                ", mAccountId='" + accountId + '\'' +
                ", mNickName='" + nickName + '\'' +
                ", mAccountType=" + accountType +
                ", mCreateTime=" + createTime +
                '}';
    }
}
