package com.netease.snailread.util;

/**
 * The toast helper under the name some screens use; see ToastUtils.
 */
public class ToastUtil extends ToastUtils {
}
