/*
 * Hands out one shared SharedInstance, built on the first getInstance call and reused after that.
 */
package com.netease.snailread.shared;

import com.vendor.core.SharedInstance;

// 静态内部类实现的懒加载单例
public final class SingletonHolder {
    public static SharedInstance getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final SharedInstance INSTANCE = new SharedInstance();
    }
}
