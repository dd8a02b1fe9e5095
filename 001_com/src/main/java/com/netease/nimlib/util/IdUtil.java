package com.netease.nimlib.util;

import java.util.UUID;

/**
 * 生成消息等对象的唯一 id。
 */
public final class IdUtil {
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
