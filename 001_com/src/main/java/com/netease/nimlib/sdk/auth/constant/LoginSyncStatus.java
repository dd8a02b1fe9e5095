package com.netease.nimlib.sdk.auth.constant;

/**
 * 登录后数据同步的状态。
 */
public enum LoginSyncStatus {
    NO_BEGIN,
    BEGIN_SYNC,
    SYNC_COMPLETED
}
