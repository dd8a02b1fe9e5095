package com.netease.snailread.im;

import com.netease.snailread.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 私信中用到的用户资料，按账号（uuid）缓存。
 */
public final class UserInfoCache {
    private static final UserInfoCache instance = new UserInfoCache();

    private final Map<String, UserInfo> users = new HashMap<>();

    public static UserInfoCache getInstance() {
        return instance;
    }

    public synchronized void cacheUser(String account, UserInfo info) {
        if (account != null && info != null) {
            users.put(account, info);
        }
    }

    public synchronized UserInfo getUser(String account) {
        return account == null ? null : users.get(account);
    }

    public synchronized void clear() {
        users.clear();
    }
}
